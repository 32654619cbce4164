/*
 * JSF view-scoped backing bean for creating a referral for the patient held in the HTTP session.
 * The constructor loads that patient's existing referrals and the lookup lists (referral types,
 * service areas, special-circumstance codes, agency types). init() then groups the application
 * bean's BR institutions by service-area key. The chosen referral type decides which "referred to"
 * institutions are offered and whether the agency-type and institution inputs are enabled.
 * btnSaveClick validates the form, builds a ReferralDTO with an initial status, saves it, and on
 * success refreshes the list and clears the form.
 */
package gov.va.med.br.web.backing.enteredit;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.DAOUpdateException;
import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.ValidCodesDTO;
import gov.va.med.br.exception.CodeDAOException;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.InstitutionDAOException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.manager.CodeManager;
import gov.va.med.br.manager.ReferralManager;
import gov.va.med.br.web.backing.enteredit.security.ReferralSecureBaseBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see gov.va.med.br.web.backing.enteredit.security.ReferralSecureBaseBacking
 */
@ManagedBean(name = "createReferralAddBacking", eager = true)
@ViewScoped
public final class CreateReferralAddBacking extends ReferralSecureBaseBacking {

	private static final long serialVersionUID = -2770941553739765203L;
	/**
	 * Referral types in this service area have no institution list: the to-institution is cleared
	 * and not required, and agency type becomes required instead.
	 */
	private static final long OTHER_SERVICE_AREA_KEY = 5;   // Service area key treated as "Other"

	/**
	 * Transient, so it is not serialized with the view state; getAppBean looks it up again from
	 * the application map whenever this field is null.
	 */
	@ManagedProperty(value = "#{applicationBean}")
    private transient ApplicationManagedBean appBean;

	private static final Logger log = LogManager.getLogger(CreateReferralAddBacking.class);
	
	private InstitutionDTO fromInstitution;
	private InstitutionDTO toInstitution;
	private InstitutionDTO[] userInstitution;
	
	private BRInstitutionDTO[] allBRInstitutions;
	/**
	 * Maps a service-area key to the institutions in that area. It is filled by
	 * populateServiceAreaInstitutionsMap, or set to an empty map if loading the institutions
	 * fails.
	 */
	private Map<Long, List<InstitutionDTO>> availableInstitutionsMap;
	
	private List<ReferralBaseDTO> referrals = new ArrayList<>();
	private Date startDate;
	private List<ReferralTypeDTO> referralTypes = new ArrayList<>();
	private ReferralTypeDTO selectedReferralType;

	private CodeDTO[] allServiceAreas;
	private CodeDTO selectedInitiatingArea;
	private CodeDTO[] specialCircumstances;
	private CodeDTO[] selectedSpecialCircumstances;
	private CodeDTO selectedAgencyType;
	private CodeDTO[] agencyTypes;

	/**
	 * Both flags are read by the page to disable inputs; handleValueChange recomputes both, while
	 * resetFields only resets disableAgencyType.
	 */
	private boolean disableAgencyType = true;
	private boolean disableReferredToInstitution = true;

	/**
	 * Copied as-is onto each saved referral in btnSaveClick; resetFields does not touch these
	 * three fields.
	 */
	private ReferralTypeDTO previousProgramType;
	private Date	previousAdminDate;
	private Date	previousDischargeDate;

	/**
	 * Reads user data through getUserState rather than injected properties, since managed-property
	 * injection has not happened yet during construction. The loads run in order, and a caught
	 * exception skips the rest. Example: if getAllServiceAreas fails, referralTypes is already
	 * filled but specialCircumstances and agencyTypes stay null.
	 */
	public CreateReferralAddBacking() {
		fromInstitution = getUserState().getUserInfo().getInstitutionCurrent();
		userInstitution = getUserState().getUserInfo().getInstitutions();
		startDate = Calendar.getInstance().getTime();
		try {
			fetchReferrals();
			referralTypes = ReferralManager.getAllReferralTypes(getCurrentUser());
			allServiceAreas = CodeManager.getAllServiceAreas(getCurrentUser());
			ValidCodesDTO codesDTO = CodeManager.getValidCodesByType("referral_special_consideration",
				 getCurrentUser());
			specialCircumstances = codesDTO.getAllCodesOfType("referral_special_consideration", true);
			agencyTypes = CodeManager.getAllAgencyTypes(getCurrentUser());
		}
		catch (DAOConnectionException | DAORetrievalException | AuditTrailException | CodeDAOException e) {
			log.error("Error Initializing the CreateReferralAddBacking bean.", e);
		}
	}
	
	/**
	 * Builds the institution map before calling super.init(). If loading fails, the map is left
	 * empty, so every lookup by service area yields null.
	 */
	@Override
	@PostConstruct
	public void init() {
		try {
			allBRInstitutions = getAppBean().getAllBRInstitutions();
			populateServiceAreaInstitutionsMap();
		}
		catch (InstitutionDAOException | AuditTrailException e) {
			 log.error(e);
			 availableInstitutionsMap = new HashMap<Long, List<InstitutionDTO>>();
		}
		super.init();
	}

	/**
	 * Get available institutions for the service area of the given referral type.
	 * @return
	 */
	public List<InstitutionDTO> getAvailableInstitutionsByServiceArea(ReferralTypeDTO selectedReferralType) {
		// An empty list is returned for a null or "Other" referral type. Otherwise the map's own
		// list is returned, or null when no institution belongs to that area. Example: a type with
		// service-area key 3 and two BR institutions in area 3 returns those two.
		List<InstitutionDTO> list = new ArrayList<>();
		if (selectedReferralType != null && selectedReferralType.getServiceAreaKey() != OTHER_SERVICE_AREA_KEY) {
			list = availableInstitutionsMap.get(selectedReferralType.getServiceAreaKey());
		}
		return list;
	}
	
	/**
	 * This method populates a map with all the available institutions
	 * @throws InstitutionDAOException 
	 * @throws AuditTrailException 
	 */
	public void populateServiceAreaInstitutionsMap() throws InstitutionDAOException, AuditTrailException {
		// Expects allBRInstitutions to be set and each entry to have a service area. Institutions
		// keep the array's order within each area's list.
		availableInstitutionsMap = new HashMap<Long, List<InstitutionDTO>>();
		
		for (BRInstitutionDTO br : allBRInstitutions) {
			CodeDTO serviceArea = br.getServiceArea();
			if (availableInstitutionsMap.containsKey(serviceArea.getKey())) {
				List<InstitutionDTO> list = availableInstitutionsMap.get(serviceArea.getKey());
				list.add(br.getInstitution());
			}
			else {
				List<InstitutionDTO> list = new ArrayList<>();
				list.add(br.getInstitution());
				availableInstitutionsMap.put(serviceArea.getKey(), list);
			}
		}
	}

	public void btnSaveClick() {
		FacesContext fc = getFacesContext();
		if (fc == null) { throw new IllegalStateException( "Couldn't get FaceContext current instance");}
		
		// validateData queues the error messages itself, so returning here is enough to show them.
		if (!validateData()) {
			return;
		}
		
		ReferralDTO dto = new ReferralDTO();
		dto.setPatientKey(getPatientState().getPatientKey());
		dto.setReferralType(selectedReferralType);
		dto.setAgencyType(selectedAgencyType);
		dto.setStartDate(startDate);
		dto.setReferredFromInstitution(fromInstitution);
		dto.setReferredToInstitution(toInstitution);
		dto.setAreaInitiatingReferral(selectedInitiatingArea);
		dto.setSpecialCircumstance(selectedSpecialCircumstances);
		dto.setPreviousProgramType(previousProgramType);
		dto.setPreviousAdmitDate(previousAdminDate);
		dto.setPreviousDischargeDate(previousDischargeDate);

		// Every new referral starts with one status whose code key is 1.
		ReferralStatusCodeDTO rscDTO = new ReferralStatusCodeDTO(1L);
		ReferralStatusDTO rsDTO = new ReferralStatusDTO();
		rsDTO.setStatusCode(rscDTO);
		dto.addStatus(rsDTO);

		try {
			ReferralManager.saveReferral(dto, getCurrentUser());
			// Runs only after a successful save: the list then includes the new referral and the
			// form is cleared. On failure the entered values are kept so the user can retry.
			reloadData();
		}
		catch (DAOConnectionException | DAORetrievalException | DAOUpdateException | UserException e) {
			log.error(e);
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,
				"Error While saving Referral.", ""));
			return;
		}
		if (fc != null) {
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,
					"Referral saved successfully.", ""));
		}
	}

	private boolean validateData() {
		FacesContext fc = getFacesContext();
		if (fc == null) { throw new IllegalStateException( "Could not get current FacesContext instance");}
		
		// Returns at once because every later check dereferences selectedReferralType.
		if (selectedReferralType == null) {
			fc.addMessage(null, new FacesMessage(
					  FacesMessage.SEVERITY_INFO, "Referral Type is required.", ""));
			return false;
		}
		// Like the checks that follow, this one only queues a message; the final message-count
		// check turns any of them into a failure, so all missing fields are reported together.
		if (selectedReferralType.getServiceAreaKey() == OTHER_SERVICE_AREA_KEY && selectedAgencyType == null) {
			fc.addMessage(null, new FacesMessage(
				 FacesMessage.SEVERITY_INFO, "Agency Type is required.", ""));
		}
	
		List<InstitutionDTO> toInstitutionsList = getAvailableInstitutionsByServiceArea(selectedReferralType);
		// The institution is required only when the type's area actually has institutions. A null
		// or empty list, as after a failed load, skips the check.
		if (toInstitutionsList != null && toInstitutionsList.size() > 0 && toInstitution == null
			 && selectedReferralType.getServiceAreaKey() != OTHER_SERVICE_AREA_KEY) {

			fc.addMessage(null,new FacesMessage(FacesMessage.SEVERITY_INFO, 
				"Referred To Institution is required.", "") );
		}
		if (selectedInitiatingArea == null) {
			fc.addMessage(null, new FacesMessage( FacesMessage.SEVERITY_INFO, 
				"Initiating Area is required.", ""));
		}

		// Counts every message already queued in this request, not only those added above, so a
		// message from earlier in the lifecycle also blocks the save.
		if (fc.getMessageList().size() > 0) {
			return false;
		}
		return true;
	}	

	public List<ReferralBaseDTO> getReferrals() {
		return referrals;
	}

	private void fetchReferrals() {
		try {
			// Without a patient state in the session, the criteria carry no patient key. On error,
			// referrals keeps its previous value.
			ReferralSearchCriteriaDTO criteria = new ReferralSearchCriteriaDTO();
			PatientState patientState = this.getPatientState();
			if (null != patientState) {
				criteria.setPatientKey(patientState.getPatientKey());
			}
			referrals = ReferralManager.getReferrals(criteria, getCurrentUser());
		}
		catch (DAOConnectionException| DAORetrievalException | UserException e) {
			log.error(e);	
		}
	}

	private void reloadData() {
		fetchReferrals();
		resetFields();
	}
	
	/**
	 * Restores the same defaults the constructor set for the form inputs, with the start date
	 * reset to the current time.
	 */
	private void resetFields() {
		toInstitution = null;
		startDate = Calendar.getInstance().getTime();
		selectedReferralType = null;
		selectedInitiatingArea = null;
		selectedSpecialCircumstances = null;
		selectedAgencyType = null;
		disableAgencyType = true;
	}

	 /**
	  * Example: a null type gives to-institution disabled and agency enabled; an "Other" type
	  * gives the same; any other type gives to-institution enabled and agency disabled.
	  */
	 public void handleValueChange() {
		disableReferredToInstitution = false;
		if (selectedReferralType == null || selectedReferralType.getServiceAreaKey() == OTHER_SERVICE_AREA_KEY) {
			disableReferredToInstitution = true;
		}
		disableAgencyType = false;
		if (selectedReferralType != null && selectedReferralType.getServiceAreaKey() != OTHER_SERVICE_AREA_KEY) {
			disableAgencyType = true;
		}
    }
	
	@Override
	public PatientState getPatientState() {
		// The patient comes from the session attribute "SessionPatientState", which this bean only
		// reads. getSession(false) does not create a session.
		HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		return (PatientState) ses.getAttribute("SessionPatientState");
	}

	public InstitutionDTO getFromInstitution() {
		return fromInstitution;
	}

	public void setFromInstitution(InstitutionDTO fromInstitution) {
		this.fromInstitution = fromInstitution;
	}

	public InstitutionDTO[] getUsersInstitution() {
		return userInstitution;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public List<ReferralTypeDTO> getReferralTypes() {
		return referralTypes;
	}

	public void setReferralTypes(List<ReferralTypeDTO> referralTypes) {
		this.referralTypes = referralTypes;
	}

	public ReferralTypeDTO getSelectedReferralType() {
		return selectedReferralType;
	}

	public void setSelectedReferralType(ReferralTypeDTO selectedReferralType) {
		this.selectedReferralType = selectedReferralType;
		// Clears any earlier institution choice when the new type has no institution list, so a
		// stale institution is not saved with the referral.
		if (this.selectedReferralType == null ||
			 this.selectedReferralType.getServiceAreaKey() == OTHER_SERVICE_AREA_KEY) {
				toInstitution = null;
		}
	}

	public CodeDTO[] getAllServiceAreas() {
		return allServiceAreas;
	}
	
	public CodeDTO getSelectedInitiatingArea() {
		return selectedInitiatingArea;
	}
	public void setSelectedInitiatingArea(CodeDTO selectedInitiatingArea) {
		this.selectedInitiatingArea = selectedInitiatingArea;
	}
	public CodeDTO[] getSpecialCircumstances() {
		return specialCircumstances;
	}
	public CodeDTO[] getSelectedSpecialCircumstances() {
		return selectedSpecialCircumstances;
	}
	public void setSelectedSpecialCircumstances(CodeDTO[] selectedSpecialCircumstances) {
		this.selectedSpecialCircumstances = selectedSpecialCircumstances;
	}
	public void setSpecialCircumstances(CodeDTO[] specialCircumstances) {
		this.specialCircumstances = specialCircumstances;
	}
	public InstitutionDTO getToInstitution() {
		return toInstitution;
	}
	public void setToInstitution(InstitutionDTO toInstitution) {
		this.toInstitution = toInstitution;
	}
	public BRInstitutionDTO[] getAllBRInstitutions() {
		return allBRInstitutions;
	}
	public void setAllBRInstitutions(BRInstitutionDTO[] allBRInstitutions) {
		this.allBRInstitutions = allBRInstitutions;
	}
	public void setAllServiceAreas(CodeDTO[] allServiceAreas) {
		this.allServiceAreas = allServiceAreas;
	}
	public ApplicationManagedBean getAppBean() {
		// Falls back to the "applicationBean" entry in the application map when injection has not
		// set the field, or after the view has been deserialized.
		if (appBean == null) {
			appBean = (ApplicationManagedBean) getExternalContext().getApplicationMap()
				 .get("applicationBean");
		}
		return appBean;
	}
	public void setAppBean(ApplicationManagedBean bean) {
		this.appBean = bean;
	}
	public CodeDTO getSelectedAgencyType() {
		return selectedAgencyType;
	}

	public void setSelectedAgencyType(CodeDTO selectedAgencyType) {
		this.selectedAgencyType = selectedAgencyType;
	}

	public CodeDTO[] getAgencyTypes() {
		return agencyTypes;
	}

	public void setAgencyTypes(CodeDTO[] agencyTypes) {
		this.agencyTypes = agencyTypes;
	}

	public boolean getDisableAgencyType() {
		return disableAgencyType;
	}

	public boolean getDisableReferredToInstitution() {
		return disableReferredToInstitution;
	}

	public void setDisableAgencyType(boolean disableAgencyType) {
		this.disableAgencyType = disableAgencyType;
	}

	public void setDisableReferredToInstitution(boolean disableReferredToInstitution) {
		this.disableReferredToInstitution = disableReferredToInstitution;
	}

	public ReferralTypeDTO getPreviousProgramType() {
		return previousProgramType;
	}

	public void setPreviousProgramType(ReferralTypeDTO previousProgramType) {
		this.previousProgramType = previousProgramType;
	}
	
	public Date getPreviousAdminDate() {
		return previousAdminDate;
	}

	public void setPreviousAdminDate(Date previousAdminDate) {
		this.previousAdminDate = previousAdminDate;
	}

	public Date getPreviousDischargeDate() {
		return previousDischargeDate;
	}

	public void setPreviousDischargeDate(Date previousDischargeDate) {
		this.previousDischargeDate = previousDischargeDate;
	}

	/**
	 * Passes the key to the edit page through the session attribute "selectedEditReferralKey" as a
	 * Long, and returns the navigation outcome "Edit_Create_Referral".
	 */
	public String editReferralPage(long referralKey) throws DAORetrievalException, DAOConnectionException {
		HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		ses.setAttribute("selectedEditReferralKey", Long.valueOf(referralKey));
		return "Edit_Create_Referral";
	}
}
