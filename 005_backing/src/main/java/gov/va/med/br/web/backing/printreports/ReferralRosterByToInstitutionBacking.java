/*
 * Backs the search form for the referral roster report that filters by receiving institution. It
 * holds the filter selections, builds a ReferralSearchCriteriaDTO from them on submit, and hands
 * that DTO to the report page under the key "referralRosterListByToInstitution", stored in both
 * the flash and the session. The from and to institution dropdowns draw on two lists: every active
 * institution with a blank first entry, and the signed-in user's own institutions. searchBy
 * decides which dropdown gets which list. init fills the lists once per bean, switchInstitutions
 * swaps them when the mode changes, and btnResetClick restores the defaults.
 */
package gov.va.med.br.web.backing.printreports;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.web.backing.enteredit.security.ReferralSecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name="referralRosterByToInstitutionBacking", eager=true)
@ViewScoped
public class ReferralRosterByToInstitutionBacking extends ReferralSecureBaseBacking {

	private static final long serialVersionUID = -2770941553739765203L;
	private static final Logger log = LogManager.getLogger(ReferralRosterByToInstitutionBacking.class);
	
	/**
	 * Being transient, this field is not kept when the view-scoped bean is serialized, and
	 * injection may also leave it null; getAppBean looks the bean up again in either case.
	 */
	@ManagedProperty(value="#{applicationBean}")
	
	private transient ApplicationManagedBean appBean;

	/**
	 * Constants
	 */
	private static int TO_USER_INSTITUTION_SELECTION = 0;
	
	/**
	 * Bean properties
	 */
	private UserDTO user;
	/**
	 * Both selections start as a single 0 entry, the same state btnResetClick restores;
	 * switchInstitutions sets them to null instead.
	 */
	private long[] fromInstitutionsSelections = {0L};
	private long[] toInstitutionsSelections = {0L};
	private InstitutionDTO[] fromInstitutions;
	private InstitutionDTO[] toInstitutions;
	/**
	 * Read from the user state in the constructor and read again from the UserDTO in init.
	 */
	private InstitutionDTO[] userInstitutions;
	/**
	 * Active institutions from the application bean with a blank InstitutionDTO at index 0; stays
	 * null when the application bean returns null.
	 */
	private InstitutionDTO[] allInstitutions;
	private boolean initialized = false;
	private long[] initiatingAreaKeys = { 0 };
	private String[] referralStatusKeys  = {""};
	private long[] referralTypeKeys = {0L};
	/**
	 * Both dates are set in the constructor and in btnResetClick to a window of one month ending
	 * now.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private long searchBy = TO_USER_INSTITUTION_SELECTION;
	ReferralBaseDTO[] referrals;
	private boolean accesible;
	private String sortField;	
	
	/**
	 * Constructor
	 */
	public ReferralRosterByToInstitutionBacking(){	
		super();
		this.userInstitutions = getUserState().getUserInfo().getInstitutions();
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
		// The flag turns repeat calls into no-ops, so the lists and user built here are not
		// rebuilt for the life of the view-scoped bean.
		if (!this.initialized){
			this.user = this.getUserState().getUserInfo();
			this.userInstitutions = this.user.getInstitutions();
			InstitutionDTO[] tempInstitutions = this.getAppBean().getDistinctActiveBRInstitutions();
			if (tempInstitutions != null) {
				// prepend an empty entry to the list of institutions
				ArrayList<InstitutionDTO> institutionList = new ArrayList<InstitutionDTO>(Arrays.asList(tempInstitutions));
				institutionList.add(0, new InstitutionDTO());
				this.allInstitutions = (InstitutionDTO[])institutionList.toArray(new InstitutionDTO[0]);
			}
			// If the application bean returned null, allInstitutions is still null here, and so is
			// the from list.
			this.fromInstitutions = this.allInstitutions;
			this.toInstitutions = this.userInstitutions;
			this.searchBy = TO_USER_INSTITUTION_SELECTION;
			this.initialized = true;
		}
	}
	
	/**
	 * Copies the current selections into new criteria and returns the navigation outcome of the
	 * report page, whose backing bean reads the criteria under the same key.
	 */
	public String btnSubmitClick() {
		log.debug("Into the search action method");
		try{ 
			ReferralSearchCriteriaDTO searchCriteria = new ReferralSearchCriteriaDTO();
			searchCriteria.setFromInstitutionKeys(this.getFromInstitutionsSelections());
			searchCriteria.setToInstitutionKeys(this.getToInstitutionsSelections());
			searchCriteria.setInitiatingAreaKeys(this.getInitiatingAreaKeys());
			searchCriteria.setReferralTypeKeys(this.getReferralTypeKeys());
			// The status names come through getReferralStatusKeys, so a Waitlist selection arrives
			// expanded to all thirteen names; the application bean turns the names into stored
			// status values.
			searchCriteria.setReferralStatusKeys(this.getAppBean().getStatusCodeValues(getReferralStatusKeys()));
			searchCriteria.setFromDate(startDate);
			searchCriteria.setToDate(this.getEndDate());
			// The application bean maps the sort code; sortField is null until btnResetClick sets
			// it to "STS".
			searchCriteria.setSortBy(this.getAppBean().getSortByFieldFromCode(sortField));
			searchCriteria.setAccessible(this.accesible);

			// Use the Flash scope to hold the arguments
			this.getFlash().put("referralRosterListByToInstitution", searchCriteria);
			
			// The session copy under the same key lets the report backing find the criteria when
			// the flash no longer holds them.
			this.getSession(true).setAttribute("referralRosterListByToInstitution", searchCriteria);
			return "Referral_Roster_By_To_Institution_Report";
		}catch(DAORetrievalException e){
			log.error("Error retrieving referrals from the database", e);
			String summaryMessage="Error retrieving refererrals from the database";
			String detailedMessage = e.getMessage();
			this.getFacesContext().addMessage(null, new FacesMessage(
					FacesMessage.SEVERITY_ERROR,summaryMessage, detailedMessage));
			return null;
		}		
	}
	
	/**
	 * Fills the two option lists for the current searchBy value, then clears both selections so
	 * keys picked from the previous lists do not carry over. For example, with searchBy 1 the from
	 * list holds the user's institutions and the to list holds all institutions, blank entry
	 * first.
	 */
	public void switchInstitutions() {
		if (this.searchBy == TO_USER_INSTITUTION_SELECTION) {
			this.setFromInstitutions(this.allInstitutions);
			this.setToInstitutions(this.userInstitutions);
		}else {
			this.setFromInstitutions(this.userInstitutions);
			this.setToInstitutions(this.allInstitutions);
		}
		this.fromInstitutionsSelections = null;
		this.toInstitutionsSelections = null;
	}
	
	/**
	 * Brings back the list assignment and default selections from init, sets the "STS" sort code,
	 * and starts a new one-month window ending now; accesible is left as it is.
	 */
	public void btnResetClick() {
		this.searchBy = TO_USER_INSTITUTION_SELECTION;
		this.fromInstitutions = this.allInstitutions;
		this.toInstitutions = this.userInstitutions;
		this.fromInstitutionsSelections = new long[] {0L};
		this.toInstitutionsSelections = new long[] {0L};
		this.initiatingAreaKeys = new long[] {0L};
		this.referralStatusKeys  = new String[] {""};
		this.referralTypeKeys = new long[] {0L};
		this.sortField = "STS";
		Calendar cal = Calendar.getInstance();
		endDate = cal.getTime();
		cal.add(Calendar.MONTH, -1);
		startDate = cal.getTime();
	}
	
	/**
	 * @return the appBean
	 */
	public ApplicationManagedBean getAppBean(){
		// Falls back to the application-map entry "applicationBean" and caches it in the field for
		// later calls.
		if (appBean == null) {
			appBean = (ApplicationManagedBean)this.getExternalContext().getApplicationMap().get("applicationBean");
		}			return appBean;
	}

	/**
	 * @param appBean the appBean to set
	 */
	public void setAppBean(ApplicationManagedBean appBean){
		this.appBean = appBean;
	}
	/**
	 * @return the user
	 */
	public UserDTO getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(UserDTO user) {
		this.user = user;
	}

	/**
	 * @return the fromInstitutionsSelections
	 */
	public long[] getFromInstitutionsSelections() {
		return fromInstitutionsSelections;
	}

	/**
	 * @param fromInstitutionsSelections the fromInstitutionsSelections to set
	 */
	public void setFromInstitutionsSelections(long[] fromInstitutionsSelections) {
		this.fromInstitutionsSelections = fromInstitutionsSelections;
	}

	/**
	 * @return the toInstitutionsSelections
	 */
	public long[] getToInstitutionsSelections() {
		return toInstitutionsSelections;
	}

	/**
	 * @param toInstitutionsSelections the toInstitutionsSelections to set
	 */
	public void setToInstitutionsSelections(long[] toInstitutionsSelections) {
		this.toInstitutionsSelections = toInstitutionsSelections;
	}

	/**
	 * @return the fromInstitutions
	 */
	public InstitutionDTO[] getFromInstitutions() {
		return fromInstitutions;
	}

	/**
	 * @param fromInstitutions the fromInstitutions to set
	 */
	public void setFromInstitutions(InstitutionDTO[] fromInstitutions) {
		this.fromInstitutions = fromInstitutions;
	}

	/**
	 * @return the toInstitutions
	 */
	public InstitutionDTO[] getToInstitutions() {
		return toInstitutions;
	}

	/**
	 * @param toInstitutions the toInstitutions to set
	 */
	public void setToInstitutions(InstitutionDTO[] toInstitutions) {
		this.toInstitutions = toInstitutions;
	}

	/**
	 * @return the userInstitutions
	 */
	public InstitutionDTO[] getUserInstitutions() {
		return userInstitutions;
	}

	/**
	 * @param userInstitutions the userInstitutions to set
	 */
	public void setUserInstitutions(InstitutionDTO[] userInstitutions) {
		this.userInstitutions = userInstitutions;
	}

	/**
	 * @return the allInstitutions
	 */
	public InstitutionDTO[] getAllInstitutions() {
		return allInstitutions;
	}

	/**
	 * @param allInstitutions the allInstitutions to set
	 */
	public void setAllInstitutions(InstitutionDTO[] allInstitutions) {
		this.allInstitutions = allInstitutions;
	}

	/**
	 * @return the initialized
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * @param initialized the initialized to set
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * @return the initiatingAreaKeys
	 */
	public long[] getInitiatingAreaKeys() {
		return initiatingAreaKeys;
	}

	/**
	 * @param initiatingAreaKeys the initiatingAreaKeys to set
	 */
	public void setInitiatingAreaKeys(long[] initiatingAreaKeys) {
		this.initiatingAreaKeys = initiatingAreaKeys;
	}
	/**
	 * @return the referralStatusKeys
	 */
	public String[] getReferralStatusKeys() {
		// When the selection contains "Waitlist", this appends each of the thirteen listed status
		// names that is not already selected and writes the widened array back into the field.
		// Example: a selection of {"Waitlist","Pending"} gains the other 11 names, giving 13
		// entries.
		if (referralStatusKeys != null && referralStatusKeys.length > 0 && Arrays.asList(referralStatusKeys).contains("Waitlist")) {
			List<String> waitListStatues = new ArrayList<String>();
			List<String> selectedStatues = Arrays.asList(referralStatusKeys);
			
				if(!selectedStatues.contains("Waitlist")){
					waitListStatues.add("Waitlist");
				}
				if(!selectedStatues.contains("Accepted")){
					waitListStatues.add("Accepted");
				}
				if(!selectedStatues.contains("Admitted")){
					waitListStatues.add("Admitted");
				}
				if(!selectedStatues.contains("Cancelled")){
					waitListStatues.add("Cancelled");
				}
				if(!selectedStatues.contains("Completed")){
					waitListStatues.add("Completed");
				}
				if(!selectedStatues.contains("Discharged")){
					waitListStatues.add("Discharged");
				}
				if(!selectedStatues.contains("In Review")){
					waitListStatues.add("In Review");
				}
				if(!selectedStatues.contains("In Training")){
					waitListStatues.add("In Training");
				}
				if(!selectedStatues.contains("Offered")){
					waitListStatues.add("Offered");
				}
				if(!selectedStatues.contains("Pending")){
					waitListStatues.add("Pending");
				}
				if(!selectedStatues.contains("Scheduled")){
					waitListStatues.add("Scheduled");
				}
				if(!selectedStatues.contains("Transferred")){
					waitListStatues.add("Transferred");
				}
				if(!selectedStatues.contains("Withdrawn")){
					waitListStatues.add("Withdrawn");
				}
				// The selected names keep their order at the front, followed by the added names in
				// the fixed order above; the new length is the sum of both counts.
				String[] newArray = new String[referralStatusKeys.length + waitListStatues.size()];
				int k = 0;
				for (int i=0; i < referralStatusKeys.length; i++) {
					newArray[k] = referralStatusKeys[i];
					k++;
				}
				for (int i=0; i < waitListStatues.size(); i++) {
					newArray[k] = waitListStatues.get(i);
					k++;
				}
				// Because the widened array is stored back, the next call finds every name already
				// present and adds nothing, so the widening happens only once per selection.
				referralStatusKeys = newArray;
		   }				
		return referralStatusKeys;
	}

	/**
	 * @param referralStatusKeys the referralStatusKeys to set
	 */
	public void setReferralStatusKeys(String[] referralStatusKeys) {
		this.referralStatusKeys = referralStatusKeys;
	}

	/**
	 * @return the referralTypeKeys
	 */
	public long[] getReferralTypeKeys() {
		return referralTypeKeys;
	}

	/**
	 * @param referralTypeKeys the referralTypeKeys to set
	 */
	public void setReferralTypeKeys(long[] referralTypeKeys) {
		this.referralTypeKeys = referralTypeKeys;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the searchBy
	 */
	public long getSearchBy() {
		return searchBy;
	}

	/**
	 * @param searchBy the searchBy to set
	 */
	public void setSearchBy(long searchBy) {
		this.searchBy = searchBy;
	}

	/**
	 * @return the referrals
	 */
	public ReferralBaseDTO[] getReferrals() {
		return referrals;
	}

	/**
	 * @param referrals the referrals to set
	 */
	public void setReferrals(ReferralBaseDTO[] referrals) {
		this.referrals = referrals;
	}

	/**
	 * @return the accesible
	 */
	public boolean isAccesible() {
		return accesible;
	}

	/**
	 * @param accesible the accesible to set
	 */
	public void setAccesible(boolean accesible) {
		this.accesible = accesible;
	}

	/**
	 * @return the sortField
	 */
	public String getSortField() {
		return sortField;
	}

	/**
	 * @param sortField the sortField to set
	 */
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

}
