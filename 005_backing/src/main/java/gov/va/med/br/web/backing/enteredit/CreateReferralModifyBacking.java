/*
 * JSF view-scoped bean that lets a user add a new status to one existing referral and keep its
 * admit and discharge dates in step. The constructor reads the referral key from the HTTP session
 * and loads the referral, its notes, its status history and its latest status. Unless that latest
 * status is final, it keeps only the status codes for the referral's service area and looks up
 * which codes may follow the current one. btnSaveClick validates the form, saves the status,
 * updates dates on the referral when needed, may add a Scheduled status after an accepted offer,
 * then reloads and resets the form. The current status text must be set before the next-status
 * lookup, because that lookup finds the matching code by its description.
 */
package gov.va.med.br.web.backing.enteredit;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.DAOUpdateException;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.manager.ReferralManager;
import gov.va.med.br.web.backing.enteredit.security.ReferralSecureBaseBacking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backing bean used to modify a referral.
 *
 */
@ManagedBean(name="createReferralModifyBacking",eager = true)
@ViewScoped
public class CreateReferralModifyBacking extends ReferralSecureBaseBacking {

	private static final long serialVersionUID = -2770941553739765274L;

	private static final Logger log = LogManager.getLogger(CreateReferralModifyBacking.class);

	/**
	 * Set once, when the bean is created, by the field initializer, so it stays the same for the
	 * life of the view.
	 */
	public Date getCurrentDate() {
		return currentDate;
	}

	/**
	 * Steps run in a fixed order: the referral must load before its key can fetch notes and
	 * statuses, and currentReferralStatus and statusCodes must both be set before
	 * fetchValidNextStatusCodes reads them.
	 */
	public CreateReferralModifyBacking() throws DAORetrievalException, DAOConnectionException, DAOUpdateException, UserException {
		addMenuSecurityString("CREATE REFERRAL");
		// find referral edit selected referral key from session
		HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		// Precondition: a session must already exist and hold "selectedEditReferralKey" as a Long.
		// getSession(false) does not create a session, and the cast unboxes the value.
		long editReferralKey = (Long)ses.getAttribute("selectedEditReferralKey");
		referral = ReferralManager.getReferralByKey(editReferralKey, getCurrentUser());
		// The description text, not a code object, is what fetchValidNextStatusCodes later matches
		// against the service-area codes.
		currentReferralStatus = referral.getCurrentStatus().getStatusCode().getDescription();
		referralNotes = ReferralManager.getReferralNotes(referral.getKey(), getCurrentUser() );
		referralStatuses  = ReferralManager.getReferralStatues(referral.getKey(), getCurrentUser());
		latestReferralStatus = ReferralManager.getLatestReferralStatus(referral.getKey(), getCurrentUser());
		// Set valid next status array only for referrals which aren't in a final status
		// (Completed, Discharged, Transferred, Withdrawn, Cancelled) and we get the full set that is adapted for that service area.
		if(latestReferralStatus!= null && 
				(latestReferralStatus.getStatusCode().getDescription().equals("Completed") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Discharged") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Transferred") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Withdrawn") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Cancelled"))){
			// On this branch no status codes are loaded, so statusCodes and validNextstatusCodes
			// stay null.
			isReferralFinished = true;
		} else {
			loadstatusCodes();
			fetchValidNextStatusCodes();
		}
		// The flash entry comes from the previous request. When it is absent, the default of false
		// is kept, and referralsListPage then returns "Add_Create_Referral".
		Object flag = getFlash().get("fromGeneralSearch");
	    if(flag != null) {
	    	fromGeneralSearch = (boolean) flag;
	    } 
	}
	/**
	 * return the status code belongs to current service area
	 * @throws DAORetrievalException
	 */
	private void loadstatusCodes() throws DAORetrievalException{
		// Keeps the codes whose service area key equals the key of the referral's type. For
		// example, if the area key is 3, only codes with area key 3 are kept. If none match, the
		// result is an empty list, not null.
		ReferralStatusCodeDTO[] allStatusCodes = ReferralManager.getAllStatusCodes(getCurrentUser());
		long key = referral.getReferralType().getServiceAreaKey();
		List<ReferralStatusCodeDTO> statusCodes = new ArrayList<ReferralStatusCodeDTO>();
		for (int i = 0; i < allStatusCodes.length ; i++) {
			ReferralStatusCodeDTO statusCode = allStatusCodes[i];
			if(statusCode.getServiceAreaKey()== key){
				statusCodes.add(statusCode);
			}
		}
		this.statusCodes =  statusCodes;
	}
	/**
	 * saves referral status by creating status DTO through valid entry of selected status code and reason code<br/>
	 * if offer accepted YES, then saves automatically Scheduled status.<br/>
	 * if status is Admitted, then updates the referral admit date<br/>
	 * if status is Discharged/Transferred, then updates referral discharge date<br/>
	 * @throws DAOConnectionException
	 * @throws DAORetrievalException
	 */
	public void btnSaveClick() throws 
			DAOConnectionException, DAORetrievalException {

		// Fetched once here so that the messages from both the error path and the success path go
		// to the same context.
		FacesContext facesContext = getFacesContext();

		// validateFields has already posted the reason for the failure, so nothing is saved.
		if (!validateFields()) {
			return;
		}

		ReferralStatusDTO dto = new ReferralStatusDTO();
		dto.setReferralKey(referral.getKey());
		dto.setStatusCode(selectedStatusCode);
		dto.setStatusChangeReason(selectedStatusChangeReason);
		// The offer date and accepted flag are stored only for Offered and Scheduled. charAt(0)
		// keeps just the first character, so "YES" becomes 'Y'. validateFields has already checked
		// that offerAccepted is not null for these two statuses.
		if(selectedStatusCode.getDescription().equals("Offered") || selectedStatusCode.getDescription().equals("Scheduled")){
			dto.setOfferedAdmitDate(offeredServiceDate);
			dto.setAcceptedYN(offerAccepted.charAt(0));
		}

		// Stays false if the first save throws. In that case the reload and reset at the end are
		// skipped, and the user keeps the entered values.
		boolean isSaved = false;
		try {
			//For Offere: save the Offered service date on Offered Admit Date field otherwise for Admitted status, it's Admit date
			isSaved = ReferralManager.saveReferralStatus(dto, getCurrentUser());

			//Updates only when user choose status as Admitted
			if(selectedStatusCode.getDescription().equals("Admitted")) {
				// This update runs after the status save inside the same try block. If it throws,
				// isSaved is already true, so the user sees the error message and the reload still
				// runs.
				log.debug("Updating Admitting Date: " + new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z").format(admittedDate));
				referral.setAdmitDate(admittedDate);
				// The edited referral is wrapped in a new ReferralDTO before it is passed to
				// saveReferral.
				ReferralDTO referallDTO = new ReferralDTO(referral);			
				ReferralManager.saveReferral(referallDTO, getCurrentUser());
			}
			//Updates only when user choose status as Discharged/Transferred
			if (selectedStatusCode.getDescription().equals("Discharged") || selectedStatusCode.getDescription().equals("Transferred")) {
				log.debug("Updating Discharge Date: " + new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z").format(dischargeDate));
				referral.setDischargeDate(dischargeDate);
				ReferralDTO referallDTO = new ReferralDTO(referral);			
				ReferralManager.saveReferral(referallDTO, getCurrentUser());
			}
			// After an accepted offer, a second Scheduled status is saved with the same reason,
			// offered date and accepted flag. The Scheduled code is looked up among this service
			// area's codes only.
			if(isSaved && dto.getStatusCode().getDescription().equals("Offered") && dto.getAcceptedYesNo().equals("YES") ) {
				ReferralStatusCodeDTO scheduledReferralStatusCodeDTO = null;
				for (ReferralStatusCodeDTO statusCode : statusCodes) {
					if(statusCode.getDescription().equals("Scheduled")) {
						scheduledReferralStatusCodeDTO = statusCode;
						break;
					}
				}
				// Only add the Scheduled status when this service area has one
				if(scheduledReferralStatusCodeDTO != null) {
					ReferralStatusDTO referralStatusDTO = new ReferralStatusDTO();
					referralStatusDTO.setReferralKey(referral.getKey());
					referralStatusDTO.setStatusCode(scheduledReferralStatusCodeDTO);
					referralStatusDTO.setStatusChangeReason(selectedStatusChangeReason);
					referralStatusDTO.setOfferedAdmitDate(offeredServiceDate);
					referralStatusDTO.setAcceptedYN(offerAccepted.charAt(0));
					ReferralManager.saveReferralStatus(referralStatusDTO, getCurrentUser());
					// The selection is switched to Scheduled so that reloadData shows Scheduled as
					// the current status and looks up next statuses from it.
					selectedStatusCode = scheduledReferralStatusCodeDTO;
				}
			}
		} catch (DAOConnectionException | DAORetrievalException | DAOUpdateException | UserException e) {
			// Exceptions are logged and shown as a page message, not rethrown to JSF.
			log.error(e);
			facesContext.addMessage(null,new FacesMessage(
					FacesMessage.SEVERITY_ERROR, "Error saving referral status.",
					e.getMessage()));
		}
		if (isSaved) {
			// The referral is fetched again so the page shows the dates just saved. reloadData
			// must run before resetFields, because reloadData reads selectedStatusCode and
			// resetFields sets it to null.
			referral = ReferralManager.getReferralByKey(referral.getKey(),getCurrentUser());
			reloadData();
			resetFields();
			facesContext.addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_INFO,
							"The referral status was saved.", ""));
		}
	}
	
	/**
	 * Checks rules in order (status chosen, then offer, admit and discharge rules) and stops at
	 * the first failure with a single info message. Date.before lets equal dates pass: an offered
	 * date at the exact start date is accepted.
	 */
	public boolean validateFields(){
		FacesContext fc = getFacesContext();
		// This really should never happen, but we'll check for it anyway
			if ( fc == null ) {
				throw new IllegalStateException("Could not get current FacesContext instance");
			}
		if(selectedStatusCode == null){
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"New Status is required.",""));
			return false;
		}
		if(selectedStatusCode.getDescription().equals("Offered") || selectedStatusCode.getDescription().equals("Scheduled")){
			if(offeredServiceDate == null){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Offered Service Date is required.",""));
				return false;
			}else if(offeredServiceDate.before(referral.getStartDate())){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Offered Service Date must be equal to or larger than Application Start Date.",""));
				return false;
			}
			if(offerAccepted == null){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"When an Offered Service Date is entered, Offer Accepted is required.",""));
				return false;
			}
		}
		if(selectedStatusCode.getDescription().equals("Admitted")){
			if(admittedDate == null){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Admitted Date is required.",""));
				return false;
			}else if(admittedDate.before(latestReferralStatus.getOfferedAdmitDate())){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Admit Date must be equal to or larger than Offered Service Date.",""));
				return false;
			}
		}
		if(selectedStatusCode.getDescription().equals("Discharged") || selectedStatusCode.getDescription().equals("Transferred")){
			if(dischargeDate == null){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Discharge/Transferred Date is required.",""));
				return false;
			}else if(dischargeDate.before(referral.getAdmitDate())){
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,"Discharge/Transfer Date must be equal to or larger than Admit Date.",""));
				return false;
			}
		}
		return true;
	}
	/**
	 * Enables or disables offered/Admission/transfer date and accepted yes/no based on selected status.
	 * Offered/Scheduled requires yes/no and offered date
	 * Admitted: Admittted date
	 * Discharged/Transferred: Discharge Date
	 * Cancelled/Withdrawn: Reason required
	 */
	public void changeStatusCode(){
		// selectedStatusCode is dereferenced here, so this must only run after a status has been
		// chosen.
		if(selectedStatusCode.getDescription().equals("Offered") || selectedStatusCode.getDescription().equals("Scheduled")){
			disableOfferedServiceDate = false;
			disableOfferAccepted = false;
		} else {
			disableOfferedServiceDate = true;
			disableOfferAccepted = true;
		}
		if(selectedStatusCode.getDescription().equals("Admitted")){
			disableAdmittedDate = false;
		} else {
			disableAdmittedDate = true;
		}
		if(selectedStatusCode.getDescription().equals("Discharged") || selectedStatusCode.getDescription().equals("Transferred")){
			disableDischargeDate = false;
		} else {
			disableDischargeDate = true;
		}
		if( selectedStatusCode.getDescription().equals("Cancelled") || selectedStatusCode.getDescription().equals("Withdrawn")){
			disableStatusReason = false;
			try {
				// The same list instance is cleared and refilled in place. If the lookup fails,
				// the error is only logged and the list stays empty.
				statusChangeReasons.clear();
				statusChangeReasons.addAll(Arrays.asList(ReferralManager.getStatusChangeReasons( selectedStatusCode.getKey(), getCurrentUser())));
			} catch (DAORetrievalException e) {
				// Log error but don't pass exception to caller
				log.error(e);
			}

		} else {
			disableStatusReason = true;
			statusChangeReasons.clear();
		}
	}
	
	/**
	 * Reset the data entry fields to their default value
	 */
	public void resetFields(){
		// statusChangeReasons and disableStatusReason are not touched here. getDisableStatusReason
		// recomputes its flag from the now-null selection.
		selectedStatusCode = null;
		selectedStatusChangeReason = null;
		// offered
		offeredServiceDate = null;
		disableOfferedServiceDate = true;
		offerAccepted = null;
		disableOfferAccepted = true;
		// admitted
		admittedDate = null;
		disableAdmittedDate = true;
		// discharged/transferred
		dischargeDate = null;
		disableDischargeDate = true;
	}

	/**
	 * Reload the notes and statuses from DB, and update the isFinished flag .
	 * @throws DAOConnectionException 
	 * @throws DAORetrievalException 
	 */
	private void reloadData() throws DAOConnectionException, DAORetrievalException{
		// Display the status change in the Current Status.
		currentReferralStatus = selectedStatusCode.getDescription();
		referralStatuses  = ReferralManager.getReferralStatues(referral.getKey(), getCurrentUser());
		latestReferralStatus = ReferralManager.getLatestReferralStatus(referral.getKey(), getCurrentUser());
		// Set valid next status array only for referrals which aren't in a final status
		// (Completed, Discharged, Transferred, Withdrawn, Cancelled) and set disabled true.
		if(latestReferralStatus!= null && 
				(latestReferralStatus.getStatusCode().getDescription().equals("Completed") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Discharged") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Transferred") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Withdrawn") ||
						latestReferralStatus.getStatusCode().getDescription().equals("Cancelled"))){
			isReferralFinished = true;
		} else {
			// This reuses the statusCodes loaded by the constructor; loadstatusCodes is not called
			// again here. Nothing in this method sets isReferralFinished back to false.
			fetchValidNextStatusCodes();
		}
	}

	public ReferralBaseDTO getReferral() {
		return referral;
	}

	public List<ReferralStatusDTO> getReferralStatuses() {
		return referralStatuses;
	}

	public String getReferralNotes() {
		return referralNotes;
	}

	public List<ReferralStatusCodeDTO> getStatusCodes() {
		return statusCodes;
	}

	public void setStatusCodes(List<ReferralStatusCodeDTO> statusCodes) {
		this.statusCodes = statusCodes;
	}

	public List<CodeDTO> getStatusChangeReasons() {
		return statusChangeReasons;
	}

	public List<ReferralStatusCodeDTO> getValidNextstatusCodes() {
		return validNextstatusCodes;
	}

	/**
	 * Takes the first service-area code whose description equals currentReferralStatus. If no code
	 * matches, validNextstatusCodes keeps its previous value, which is null before the first
	 * successful lookup.
	 */
	private List<ReferralStatusCodeDTO> fetchValidNextStatusCodes() throws DAOConnectionException, DAORetrievalException{
		ReferralStatusCodeDTO currentReferralStatusCodeDTO = null;
		for (ReferralStatusCodeDTO statusCode : statusCodes) {
			if(currentReferralStatus.equals(statusCode.getDescription())) {
				currentReferralStatusCodeDTO = statusCode;
				break;
			}
		}
		if(currentReferralStatusCodeDTO != null) {
			validNextstatusCodes = Arrays
					.asList(ReferralManager.getValidNextStatusList(
							currentReferralStatusCodeDTO.getKey(), getCurrentUser()));
		}
		return validNextstatusCodes;
	}

	public void setValidNextstatusCodes(
			List<ReferralStatusCodeDTO> validNextstatusCodes) {
		this.validNextstatusCodes = validNextstatusCodes;
	}

	public void setStatusChangeReasons(List<CodeDTO> statusChangeReasons) {
		this.statusChangeReasons = statusChangeReasons;
	}

	public String getCurrentReferralStatus() {
		return currentReferralStatus;
	}

	public void setCurrentReferralStatus(String currentReferralStatus) {

		this.currentReferralStatus = currentReferralStatus;
	}

	public ReferralStatusCodeDTO getSelectedStatusCode() {
		return selectedStatusCode;
	}

	public void setSelectedStatusCode(ReferralStatusCodeDTO selectedStatusCode) {
		this.selectedStatusCode = selectedStatusCode;
	}

	public CodeDTO getSelectedStatusChangeReason() {
		return selectedStatusChangeReason;
	}

	public void setSelectedStatusChangeReason(
			CodeDTO selectedStatusChangeReason) {
		this.selectedStatusChangeReason = selectedStatusChangeReason;
	}

	public Date getOfferedServiceDate() {
		return offeredServiceDate;
	}

	public void setOfferedServiceDate(Date offeredServiceDate) {
		this.offeredServiceDate = offeredServiceDate;
	}

	/**
	 * The flag is recomputed from the current selection on every call instead of returning the
	 * stored value. With no selection, the field is disabled.
	 */
	public boolean getDisableOfferedServiceDate() {
		disableOfferedServiceDate = true;
		if(selectedStatusCode != null)
			disableOfferedServiceDate = !selectedStatusCode.getDescription().equals("Offered") && !selectedStatusCode.getDescription().equals("Scheduled");
		return disableOfferedServiceDate;
	}

	public void setDisableOfferedServiceDate(boolean disableOfferedServiceDate) {
		this.disableOfferedServiceDate = disableOfferedServiceDate;
	}

	public String getOfferAccepted() {
		return offerAccepted;
	}

	public void setOfferAccepted(String offerAccepted) {
		this.offerAccepted = offerAccepted;
	}

	/**
	 * Unlike getDisableOfferedServiceDate, this returns the stored flag as last set by
	 * changeStatusCode or resetFields.
	 */
	public boolean getDisableOfferAccepted() {
		return disableOfferAccepted;
	}

	public void setDisableOfferAccepted(boolean disableOfferAccepted) {
		this.disableOfferAccepted = disableOfferAccepted;
	}

	public Date getAdmittedDate() {
		return admittedDate;
	}

	public void setAdmittedDate(Date admittedDate) {
		this.admittedDate = admittedDate;
	}

	public boolean getDisableAdmittedDate() {
		return disableAdmittedDate;
	}

	public void setDisableAdmittedDate(boolean disableAdmittedDate) {
		this.disableAdmittedDate = disableAdmittedDate;
	}

	/**
	 * Recomputed on every call, the same way as getDisableOfferedServiceDate. The field is enabled
	 * only for Cancelled or Withdrawn.
	 */
	public boolean getDisableStatusReason() {
		disableStatusReason = true;
		if(selectedStatusCode != null)
			disableStatusReason = !selectedStatusCode.getDescription().equals("Cancelled") && !selectedStatusCode.getDescription().equals("Withdrawn");
		return disableStatusReason;
	}

	public void setDisableStatusReason(boolean disableStatusReason) {
		this.disableStatusReason = disableStatusReason;
	}

	public Date getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public boolean getDisableDischargeDate() {
		return disableDischargeDate;
	}

	public void setDisableDischargeDate(boolean disableDischargeDate) {
		this.disableDischargeDate = disableDischargeDate;
	}

	public boolean isReferralFinished() {
		return isReferralFinished;
	}

	public boolean isFromGeneralSearch() {
		return fromGeneralSearch;
	}

	public void setFromGeneralSearch(boolean fromGeneralSearch) {
		this.fromGeneralSearch = fromGeneralSearch;
	}

	/**
	 * The navigation outcome depends on the fromGeneralSearch flag that the constructor read from
	 * the flash.
	 */
	public String referralsListPage() {
		return isFromGeneralSearch() ? "Referral_List_View" : "Add_Create_Referral"; 
	}
	public String addNotePage() {
		// The referral is passed through the flash under "editReferral" so the note page can read
		// it on the next request.
		getFlash().put("editReferral", referral);
		return "Add_Note_Referral";
	}

	/**
	 * Replaced by a fresh fetch after each successful save, so its dates match what the manager
	 * stored.
	 */
	private ReferralDTO referral;

	private List<ReferralStatusDTO> referralStatuses;
	private String referralNotes;
	private String currentReferralStatus;

	private List<ReferralStatusCodeDTO> statusCodes;
	private List<ReferralStatusCodeDTO> validNextstatusCodes;
	private ReferralStatusCodeDTO selectedStatusCode;
	/**
	 * Created up front so that changeStatusCode can clear and refill it before any reasons are
	 * loaded.
	 */
	private List<CodeDTO> statusChangeReasons = new ArrayList<CodeDTO>();
	private CodeDTO selectedStatusChangeReason;

	/**
	 * Set to true when the latest status is Completed, Discharged, Transferred, Withdrawn or
	 * Cancelled. Only the constructor and reloadData change it.
	 */
	private boolean isReferralFinished = false;

	private Date offeredServiceDate;
	private boolean disableOfferedServiceDate = true;
	private boolean disableStatusReason = true;

	private String offerAccepted;
	private boolean disableOfferAccepted = true;

	private Date admittedDate;
	private boolean disableAdmittedDate = true;

	private Date dischargeDate;
	private boolean disableDischargeDate = true;

	/**
	 * Loaded by the constructor and reloadData. validateFields takes the lower bound for the admit
	 * date from its offered admit date.
	 */
	private ReferralStatusDTO latestReferralStatus;
	private boolean fromGeneralSearch = false;
	private UserDTO userDTO;
	private Date currentDate = new Date();

}
