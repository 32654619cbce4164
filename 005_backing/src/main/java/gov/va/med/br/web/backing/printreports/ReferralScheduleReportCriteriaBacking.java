/*
 * Backs the search form for the referral schedule report. init offers the user's institutions as
 * the to-institution choices, preselects the user's current institution, and loads status codes
 * and referral types from the application bean. Submit copies the selections into a
 * ReferralSearchCriteriaDTO, puts it in the flash under "criteria" for
 * ReferralScheduleReportBacking, and navigates to the report. The bean is request scoped, so each
 * request builds a fresh instance with the constructor's default window of one month ending now.
 */
package gov.va.med.br.web.backing.printreports;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.web.backing.printreports.security.PrintReportsSecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name="referralScheduleReportCriteriaBacking", eager=true)
@RequestScoped
public class ReferralScheduleReportCriteriaBacking extends PrintReportsSecureBaseBacking {

	private static final long serialVersionUID = 8063917579096598054L;
	private static final Logger log = LogManager.getLogger(ReferralScheduleReportCriteriaBacking.class);
	
	/**
	 * Transient and possibly left null by injection; getAppBean then looks it up under
	 * "applicationBean" in the application map.
	 */
	@ManagedProperty(value="#{applicationBean}")
	private transient ApplicationManagedBean appBean;
	private ReferralSearchCriteriaDTO reportCriteria;
	
	private long[] toInstitutionsSelected;	
	/**
	 * Status names default to a single empty entry; getAppBean().getStatusCodeValues converts them
	 * into stored values on submit.
	 */
	private String[] selectStatus={""};
	private long[] referralTypesSelected = {0L};
	private Date startDate = null;
	private Date endDate = null;
	private boolean accessible = false;
	private UserDTO userDTO;
	private InstitutionDTO[] referredToInstitutions;
	private boolean initialized = false;
	/**
	 * Filled by init; stays null when the application-bean lookup throws.
	 */
	private ReferralStatusCodeDTO[] referralStatusCodes;
	private ReferralTypeDTO[] referralTypes;
	

	/**
	 * @return the appBean
	 */
	public ApplicationManagedBean getAppBean(){
		if (appBean == null) {
			appBean = (ApplicationManagedBean)getExternalContext().getApplicationMap().get("applicationBean");
		}			return appBean;
	}
	/**
	 * @param appBean the appBean to set
	 */
	public void setAppBean(ApplicationManagedBean appBean){
		this.appBean = appBean;
	}
		
	public ReferralScheduleReportCriteriaBacking(){
		Calendar cal = Calendar.getInstance();
		endDate = cal.getTime();
		// Calendar clamps the day of month, so a window ending on March 31 starts on the last day
		// of February.
		cal.add(Calendar.MONTH, -1);
		startDate = cal.getTime();
	}
	
	@Override
	@PostConstruct
	public void init(){
		if (!this.initialized){
			this.userDTO = this.getUserState().getUserInfo();
			this.referredToInstitutions = this.userDTO.getInstitutions();
			// Preselects the id of the user's current institution, so the form opens filtered to
			// it; btnResetClick uses 0 instead.
			this.toInstitutionsSelected = new long[]{getUserState().getUserInfo().getInstitutionCurrent().getId()};			
			// If the status-code lookup throws, referralTypes is not loaded either; both failures
			// are only logged, and initialized is still set, so the form renders with null lists.
			try{
				this.referralStatusCodes = getAppBean().getReferralStatusCodes();
				this.referralTypes = getAppBean().getReferralTypes();
			}
			catch (DAORetrievalException e) {
				log.error("There was an error while getting the Referral Status Codes", e);
			}
			catch (DAOConnectionException e) {
				log.error("There was an error while getting the Referral Types", e);
			}
			this.initialized = true;
		}
	}
	/**
	 * Builds criteria from the to-institution, status, type, date and accessible inputs only, with
	 * no from institutions or sort order, and returns "Referral_Schedule_Report" on success.
	 */
	public String btnSubmitClick(){		
		try{
			/* here we need to build our Referral Schedule Report Criteria */
			this.reportCriteria = new ReferralSearchCriteriaDTO();
			this.reportCriteria.setToInstitutionKeys(this.getToInstitutionsSelected());
			// A DAORetrievalException from this conversion skips the flash put and returns null,
			// keeping the user on the form with a global error message.
			reportCriteria.setReferralStatusKeys(this.getAppBean().getStatusCodeValues(this.getSelectStatus()));
			reportCriteria.setReferralTypeKeys(this.getReferralTypesSelected());
			reportCriteria.setFromDate(this.getStartDate());
			reportCriteria.setToDate(this.getEndDate());		
			reportCriteria.setAccessible(this.accessible);
			/* put the ReferralSearchCriteriaDTO in the flash */
			this.getFlash().put("criteria", reportCriteria);	
		}catch(DAORetrievalException e){
			log.error("Error retrieving referral status code from the database", e);
			String summaryMessage="Error retrieving refererral status codes from the database";
			String detailedMessage = e.getMessage();
			this.getFacesContext().addMessage(null, new FacesMessage(
					FacesMessage.SEVERITY_ERROR,summaryMessage, detailedMessage));
			return null;
		}
		
		return "Referral_Schedule_Report";
	}
	
	/**
	 * Re-reads the user's institutions, sets each selection back to a single 0 or empty entry, and
	 * starts a new one-month window ending now; accessible and the loaded status codes and types
	 * are left unchanged.
	 */
	public void btnResetClick() {
		this.referredToInstitutions = this.userDTO.getInstitutions();
		this.toInstitutionsSelected = new long[] {0L};
		this.selectStatus = new String[]{""};
		this.referralTypesSelected = new long[] {0L};
		Calendar cal = Calendar.getInstance();
		endDate = cal.getTime();
		cal.add(Calendar.MONTH, -1);
		startDate = cal.getTime();
	}
	
	
	public long[] getToInstitutionsSelected() {
		return toInstitutionsSelected;
	}
	public void setToInstitutionsSelected(long[] toInstitutionsSelected) {
		this.toInstitutionsSelected = toInstitutionsSelected;
	}
	public long[] getReferralTypesSelected() {
		return referralTypesSelected;
	}
	public void setReferralTypesSelected(long[] referralTypesSelected) {
		this.referralTypesSelected = referralTypesSelected;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public boolean isAccessible() {
		return accessible;
	}
	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}
	
	public InstitutionDTO[] getReferredToInstitutions() {
		return referredToInstitutions;
	}
	public void setReferredToInstitutions(InstitutionDTO[] referredToInstitutions) {
		this.referredToInstitutions = referredToInstitutions;
	}
	public ReferralStatusCodeDTO[] getReferralStatusCodes() {
		return referralStatusCodes;
	}
	public void setReferralStatusCodes(ReferralStatusCodeDTO[] referralStatusCodes) {
		this.referralStatusCodes = referralStatusCodes;
	}
	public ReferralTypeDTO[] getReferralTypes() {
		return referralTypes;
	}
	public void setReferralTypes(ReferralTypeDTO[] referralTypes) {
		this.referralTypes = referralTypes;
	}
	/**
	 * @return the selectStatus
	 */
	public String[] getSelectStatus() {
		return selectStatus;
	}
	/**
	 * @param selectStatus the selectStatus to set
	 */
	public void setSelectStatus(String[] selectStatus) {
		this.selectStatus = selectStatus;
	}

	
}
