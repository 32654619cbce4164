/*
 * Backs a view-scoped JSF page where a user picks one of the current patient's referrals, changes
 * its status, records the matching offered, admitted or discharge date, and adds notes. The
 * constructor loads the patient's referrals. edit stores the chosen key in the HTTP session and
 * navigates; editReferral reads it back, fills the display fields and status history from
 * ReferralManager, and loads the allowed next statuses. btnSaveClick validates the form, saves the
 * referral and the new status, promotes an accepted offer to Scheduled, then reloads and resets
 * the form. referralDTOData and statusCodes are shared state, so editReferral must run before any
 * save.
 */
package gov.va.med.br.web.backing.enteredit;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.DAOUpdateException;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.manager.ReferralManager;
import gov.va.med.br.web.backing.enteredit.security.ReferralSecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;
import gov.va.med.br.web.util.PatientUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.primefaces.PrimeFaces;

/**
 * The bean is view scoped, so its fields last only while the user stays on one view. That is why
 * the selected referral key is passed through the HTTP session when moving from the list page to
 * the edit page.
 */
@ManagedBean(name = "modifyReferralByPatientBacking", eager = true)
@ViewScoped
public class ModifyReferralByPatientBacking extends ReferralSecureBaseBacking {
	
    private static final Logger log = LogManager.getLogger(ModifyReferralByPatientBacking.class);
    private static final long serialVersionUID = 3189120832751481096L;
	/**
	 * Formats dates as year, month and day digits only, so compareDates can treat two times on the
	 * same calendar day as equal. The formatter is an instance field, so each bean holds its own.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
	private Date currentCreatedDate;
	private String currentName;
	private String currentPriorityLevel;
	private String currentReferralType;
	private String currentStatus;
	private long currentDaysSinceReferral =0;
	private InstitutionDTO currentInstitution;
	private long editStatusKey;
	private int rowIndex;
	private long modifiedReferralNumber=0;
	private String priorityLevel;

	private long modifyReferralToRemove=0, modifyReferralKeyToEdit=0;
	private long modifyReferralCount;
	private long currentModifyReferralStatus, currentModifyReferralType;
	private String modifiedReferralStatusChangeReason, modifiedReferralType, modifiedReferralCreatedDate;
	private String modifiedReferralStatus, modifiedReferralCreatedBy, modifiedReferralAgencyType;
	private String modifiedReferralLastModifiedDate, modifiedReferralAppStartDate;
	private String modifiedReferralLastModifiedBy, modifiedReferralFeeBasis;
	private Date modifiedReferralAdmittedDate;
	private String modifiedReferralInitiatingArea;
	private Date modifiedReferralDischargedTransferedDate;
	private String modifiedReferralDaysFromReferral, modifiedReferralPreviousAdmitDate;
	private String modifiedReferralPreviousDischargeDate, modifiedReferralPreviousProgramType;
	private String modifiedReferralFromInstitution, modifiedReferralToInstitution;
	private String modifiedReferralNotes;
	private long modifiedReferralKey;
	private String modifiedReferralSpecialCircumstance;
	
	// Current selected referral status for editing.
	private ReferralStatusCodeDTO currentModifiedReferralStatus;
	
	/**
	 * Set only through setReferralDTO; isEditMode reports whether it is non-null.
	 */
	private ReferralDTO referralDTO[];
	/**
	 * The referral being edited. editReferral loads it and it is fetched again on every save.
	 * Validation, the service-area filter for status codes and the finished checks all read it, so
	 * it must be loaded before any of them run.
	 */
	private ReferralDTO referralDTOData;
	private UserDTO userDTO;

	private ReferralTypeDTO referralTypeDTO;
	
	private PatientDTO patientDTO;
	
	private ReferralStatusDTO referralStatusDTO;
	/**
	 * The current status array of the loaded referral, refreshed by editReferral and after each
	 * save.
	 */
	private ReferralStatusDTO referralStatusDTOData[];
	/**
	 * Refilled in place with clear and addAll instead of being replaced, so the same list instance
	 * stays bound for the life of the bean.
	 */
	private List<ReferralStatusDTO> referralStatusDTOList = new ArrayList<>();
	private List<ReferralBaseDTO> referralBaseDTOList;
	/**
	 * Allowed next statuses for the referral's current status. getModifyReferralStatusValues sets
	 * this array and the list view below together.
	 */
	private ReferralStatusCodeDTO modifyReferralStatusCodes[];
	private List<ReferralStatusCodeDTO> validNextstatusCodes;
	private List<ReferralTypeDTO> modifyReferralTypeCodes;
	
	/**
	 * Reasons for the selected new status, filled by getModifyReferralStatusChangeReasonValues and
	 * searched by key when saving.
	 */
	private CodeDTO[] modifyReferralStatusChangeReasonCodes;
	private CodeDTO modifyReferralStatusChangeReason;

	/**
	 * Key of the chosen change reason. With the default 0, a save finds a reason only if one has
	 * key 0; otherwise it stores a null reason.
	 */
	private long modifyReferralStatusChangeReasonKey = 0;
	
	// Date currently offered service date
	private Date modifiedReferralServiceDate;
	
	private String modifiedReferralNewNotes;
	private Date currentModifiedDateTime;
	private String currentStatusCode;
	private String currentStatusChangeReason;
	private String currentOfferAccepted;
	private String currentOfferServiceDate;
	private String currentModifiedBy;
	
	private String currentModifiedReferralOfferAccepted;
	private String currentModifiedReferralStatusChangeReason;

	
	private List<String> offerAcceptedList;
	
	/**
	 * True when the latest stored status is Completed, Discharged, Transferred, Withdrawn or
	 * Cancelled. editReferral, reloadData and checkIfReferralFinished each set it.
	 */
	private boolean isReferralFinished = false;
	
	/**
	 * The disable flags for the date and offer inputs start true. changeStatusCode switches them,
	 * and resetFields sets them back to true.
	 */
	private boolean disableOfferedServiceDate = true;
	private boolean disableOfferAccepted = true;
	private boolean disableAdmittedDate = true;
	private boolean disableDischargeDate = true;
	
	/**
	 * Status codes that belong to the service area of the referral's type, filled by
	 * loadstatusCodes. btnSaveClick searches it for the Scheduled code.
	 */
	private List<ReferralStatusCodeDTO> statusCodes;
	
	private String admitDateString;
	private String dischargeDateString;
	
	/**
	 * Public, and also exposed through isDisableStatusCodeChangeReason, which recomputes the value
	 * on each call.
	 */
	public boolean disableStatusCodeChangeReason = true;
	
	/** Current system date, set when this bean is created.
	 */
	private Date currentDate = new Date();
	
	/**
	 * Fixed when the bean is constructed; later reads do not refresh it.
	 */
	public Date getCurrentDate() {
		return currentDate;
	}
	/** Application managed bean. Injected at runtime.
	 * 
	 */
	@ManagedProperty(value = "#{applicationBean}") private transient gov.va.med.br.web.managedbeans.ApplicationManagedBean appBean;

	/**
	 * Returns a navigation outcome name, which JSF maps to a view.
	 */
	public String btnOkClick() {
		return "Modify_Referral_By_Patient_View";

	}
	
	public String btnSearchClick() {
		return "Home_Index";

	}
	
	public void btnReturnClick() {

		// Runs client-side functions in order: show the view panel, then hide the edit and add
		// panels. This switches the page back without a server navigation.
		PrimeFaces.current().executeScript("viewScreenShow();");
		PrimeFaces.current().executeScript("editScreenHide();");
		PrimeFaces.current().executeScript("addScreenHide();");

	}
	
	public String btnDoneClick() {
		return "Home_Index";

	}
	
	public String process() {
		// The faces-redirect=true parameter makes JSF send a redirect, so the browser loads the
		// edit page with a fresh GET and its address changes.
		return "modifyReferralByPatientEdit.xhtml?faces-redirect=true";

	}
		
	/**
	 * Save the modified referral data.
	 * 
	 * @throws DAORetrievalException
	 */
	public void btnSaveClick()
			throws DAOConnectionException, DAORetrievalException, DAOUpdateException, UserException {

		// Reloads the referral before validation, so the checks against start and admit dates use
		// stored values rather than what was last shown.
		userDTO = getUserState().getUserInfo();
		referralDTOData = ReferralManager.getReferralByKey(modifiedReferralKey, userDTO);

		// Validation
		
		if (!validateFields()) {
			// Validation has already queued its single message, and nothing is saved.
			return;
		}

		// Builds the new status row. The reason is looked up by key among the reasons loaded for
		// the selected status, and is null when none matches.
		ReferralStatusDTO dto = new ReferralStatusDTO();

		dto.setReferralKey(modifiedReferralKey);
		dto.setStatusCode(currentModifiedReferralStatus);
		dto.setStatusChangeReason(getStatusChangeReasonDTOForKey(modifyReferralStatusChangeReasonKey));
			
		// Validation guarantees a status here and, for Offered or Scheduled, a service date and an
		// answer. charAt(0) keeps the first letter of the chosen option, so YES is stored as Y and
		// NO as N.
		if (currentModifiedReferralStatus.getDescription().equals("Offered") || currentModifiedReferralStatus.getDescription().equals("Scheduled")) {
			dto.setOfferedAdmitDate(modifiedReferralServiceDate);
			dto.setAcceptedYN(currentModifiedReferralOfferAccepted.charAt(0));
		}
		
		// isSaved reflects only the first saveReferralStatus call. It decides which message is
		// shown and whether the form is reset.
		boolean isSaved = false;
		String userExceptionMsg = "";
		try {
			// Admit and discharge dates are kept on the referral itself, not on the status row.
			// They are therefore set on the loaded referral before it is saved.
			if (currentModifiedReferralStatus.getDescription().equals("Admitted")) {
				referralDTOData.setAdmitDate(modifiedReferralAdmittedDate);
			}
			
			if (currentModifiedReferralStatus.getDescription().equals("Discharged") || 
				currentModifiedReferralStatus.getDescription().equals("Transferred")) {
				referralDTOData.setDischargeDate(modifiedReferralDischargedTransferedDate);
			}
			
			// The referral is saved before the status row. An exception from saveReferral skips
			// the status save and goes to the catch blocks.
			ReferralDTO referallDTO = new ReferralDTO(referralDTOData);
			ReferralManager.saveReferral(referallDTO, getCurrentUser());
			
			isSaved = (ReferralManager.saveReferralStatus(dto, getCurrentUser()));
			
			// Check if status code offered and patient accepts. Then change status Code to scheduled 
			if (isSaved &&  dto.getStatusCode().getDescription().equals("Offered") && dto.getAcceptedYesNo().equals("YES")) {
				
				// An accepted offer is recorded twice: first the Offered row just saved, then the
				// same dto with its code switched to Scheduled. The Scheduled code comes from
				// statusCodes, which was filled when the next-status list was loaded. If that
				// service area has no Scheduled code, only the Offered row is kept.
				ReferralStatusCodeDTO scheduledReferralStatusCodeDTO = null;
				
				for (ReferralStatusCodeDTO statusCode : statusCodes) {
					if (statusCode.getDescription().equals("Scheduled")) {
						scheduledReferralStatusCodeDTO =statusCode;
						break;
					}
				}
				
				if (scheduledReferralStatusCodeDTO != null) {
					dto.setStatusCode(scheduledReferralStatusCodeDTO);
					ReferralManager.saveReferralStatus(dto, getCurrentUser());
					// Points the selection at Scheduled; resetFields clears it again after a
					// successful save.
					currentModifiedReferralStatus =scheduledReferralStatusCodeDTO;
				}
			}
			
			// Fetches the referral and its status history again so the page shows the stored
			// result, including the new last-modified values.
			referralDTOData = ReferralManager.getReferralByKey(modifiedReferralKey,userDTO);
			referralStatusDTOData = referralDTOData.getCurrentStatusArray();
	
			referralStatusDTOList.clear();
			referralStatusDTOList.addAll(ReferralManager.getReferralStatues(referralDTOData.getKey(),getCurrentUser()));
			
			modifiedReferralStatus = referralDTOData.getCurrentStatus().getStatusCode().getDescription();
			modifiedReferralLastModifiedDate = referralDTOData.getModifiedDateString();
			modifiedReferralLastModifiedBy = referralDTOData.getModifiedByName();
			admitDateString = referralDTOData.getAdmitDateString();
			dischargeDateString = referralDTOData.getDischargeDateString();
	        // Also toggles the edit and status panels on the client. reloadData below repeats the
	        // finished check without running the scripts.
	        checkIfReferralFinished();
	        
		} catch (DAOConnectionException|DAORetrievalException|DAOUpdateException e) {
			log.error(e);
			userExceptionMsg = "The referral could not be saved.";
		} catch (UserException e) {
			log.error(e);
			userExceptionMsg = e.getMessage();
		}
		
		FacesContext facesContext = getFacesContext();

		// On success, the next-status list is rebuilt for the new current status and the entry
		// fields are cleared for another change.
		if (isSaved) {
			reloadData();
			resetFields();
			
			facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "The referral was saved.", ""));
			
		} else {
			facesContext.addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, userExceptionMsg, ""));
		}
	}
    
    /**
     * Save a new note for the modify referral and display in the
     * the table for viewing. Also saves the referral itself.
     * 
     */
    public void btnAddNoteSaveClick(ActionEvent event)
            throws DAOConnectionException, DAORetrievalException, DAOUpdateException, UserException  {
    	// Both handles come from getFacesContext for the same request. The required-note message
    	// goes through the second one and the result messages through the first.
    	FacesContext facesContext = getFacesContext();
    	FacesContext fc = getFacesContext();
    	
    	// Blank here means null or empty only; a note made of spaces passes this check.
    	if (modifiedReferralNewNotes == null || modifiedReferralNewNotes.isEmpty()) {
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Note is required.", ""));	    		 
			return;
		}
    	
        userDTO = getUserState().getUserInfo();
        userDTO = getUserState().getUserInfo();

        // The note is written twice. saveReferralNotes stores it first; if that succeeds, it is
        // set on a freshly loaded referral and the whole referral is saved.
        boolean isSaved = ReferralManager.saveReferralNotes(modifiedReferralKey, modifiedReferralNewNotes, userDTO);
        
        // Get Notes to update GUI
        if (isSaved) {
            referralDTOData =ReferralManager.getReferralByKey(modifiedReferralKey,userDTO);
            referralDTOData.setReferralNotes(modifiedReferralNewNotes);
            ReferralManager.saveReferral(referralDTOData, userDTO);

            // Reads all notes again so the display shows the stored text, including the note just
            // added.
            modifiedReferralNotes
            		= ReferralManager.getReferralNotes(modifiedReferralKey, userDTO);
        
            // The input is emptied only after a successful save.
            modifiedReferralNewNotes ="";
        
            facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "The referral was saved.", ""));
        } else {
            facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "The note could not be saved.", ""));
        }
    }	
	
	/**
	 * Stores the selected key in the HTTP session before navigating, because a view-scoped bean
	 * does not carry its fields to another view. editReferral on the edit page reads the key back.
	 * getSession(false) does not create a session, so one must already exist.
	 */
	public String edit(long modifyReferralKey) {

		if (log.isDebugEnabled()) {
			log.debug(String.format("Refferal to be editted [key: %d]",modifiedReferralKey));
		}
		modifiedReferralKey = modifyReferralKey;
		HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		ses.setAttribute("selectedModifyReferralKey",modifiedReferralKey);
		return moveToEditPage();
	}

	public  String moveToEditPage() {
		return "Modify_Referral_By_Patient_Edit";
	}
	
    public void viewShow() {
    }
    
    public void add(long modifyReferralKey) 
       	throws DAORetrievalException, DAOConnectionException, DAOUpdateException, UserException {
    }

    /**
     * Requires edit to have put the key in the session; a missing attribute fails when the null
     * Long is unboxed. Loads the referral and fills every display string, the notes and the status
     * history. It then chooses between view-only and editable modes.
     */
    public void editReferral() throws DAORetrievalException, DAOConnectionException {
    	modifiedReferralKey = (Long)getSession(false).getAttribute("selectedModifyReferralKey");

		if (log.isDebugEnabled()) {
			log.debug(String.format("Editing Refferal [key: %d]",modifiedReferralKey));
		}

		userDTO = getUserState().getUserInfo();
		try {
			referralDTOData =ReferralManager.getReferralByKey(modifiedReferralKey,userDTO);
			//Database values.
			modifiedReferralKey = referralDTOData.getKey();
			// The display fields read nested objects (type, agency, current status, area, previous
			// program, institutions) without null checks, so each must be present on the stored
			// referral.
			modifiedReferralType = referralDTOData.getReferralType().getDescription();
			modifiedReferralAgencyType = referralDTOData.getAgencyType().getDescription();

			modifiedReferralCreatedDate = referralDTOData.getCreatedDateString();

			modifiedReferralStatus = referralDTOData.getCurrentStatus().getStatusCode().getDescription();
			modifiedReferralCreatedBy = referralDTOData.getCreateByName();
			modifiedReferralLastModifiedDate = referralDTOData.getModifiedDateString();
			modifiedReferralAppStartDate = referralDTOData.getStartDateString();
			modifiedReferralLastModifiedBy = referralDTOData.getModifiedByName();
			modifiedReferralFeeBasis = referralDTOData.getFeeBasisTrainingString();
			//editing Date.
			modifiedReferralAdmittedDate = referralDTOData.getAdmitDate(); 
			admitDateString = referralDTOData.getAdmitDateString();

			modifiedReferralInitiatingArea = referralDTOData.getAreaInitiatingReferral().getDescription();
			//editing Date.
			modifiedReferralDischargedTransferedDate = referralDTOData.getDischargeDate();
			dischargeDateString = referralDTOData.getDischargeDateString();
			// Days from creation to today, converted to text for display.
			modifiedReferralDaysFromReferral = String.valueOf(referralDTOData.getDaysFromCreateToToday());
			modifiedReferralPreviousAdmitDate = referralDTOData.getPreviousAdmitDateString();
			modifiedReferralPreviousDischargeDate = referralDTOData.getPreviousDischargeDateString();
			modifiedReferralPreviousProgramType = referralDTOData.getPreviousProgramType().getDescription();
			modifiedReferralFromInstitution = referralDTOData.getReferredFromInstitution().getDisplayText();
			modifiedReferralToInstitution = referralDTOData.getReferredToInstitution().getDisplayText();
			
			modifiedReferralNotes = ReferralManager.getReferralNotes(modifiedReferralKey, userDTO);
			
			//editing status.
			referralStatusDTOData = referralDTOData.getCurrentStatusArray();
			referralStatusDTOList.clear();
			referralStatusDTOList.addAll(ReferralManager.getReferralStatues(modifiedReferralKey,userDTO));
			
			if (log.isDebugEnabled()) {
				log.debug(String.format("Statuses [size: %d]",referralStatusDTOList.size()));
			}

			//Disable controls if referral Status of 'Completed, 'Discharged','Transferred','Withdrawn','Cancelled'
			//keep the modify page in view only mode.
			ReferralStatusDTO latestReferralStatus = ReferralManager.getLatestReferralStatus(referralDTOData.getKey(),getCurrentUser());
			// A finished referral skips loading next statuses, so the status controls have nothing
			// to offer. Any other status, or no stored status at all, loads them.
			if (latestReferralStatus != null
					&& (latestReferralStatus.getStatusCode().getDescription().equals("Completed") 
					|| latestReferralStatus.getStatusCode().getDescription().equals("Discharged") 
					|| latestReferralStatus.getStatusCode().getDescription().equals("Transferred") 
					|| latestReferralStatus.getStatusCode().getDescription().equals("Withdrawn") 
					|| latestReferralStatus.getStatusCode().getDescription().equals("Cancelled"))) {
				
				isReferralFinished = true;
			} else {
				isReferralFinished = false;
				// Also fills statusCodes, which btnSaveClick needs for the Scheduled promotion.
				getModifyReferralStatusValues();
			}
			
		} catch (DAOUpdateException | UserException e) {
			// Only update and user errors are caught here; connection and retrieval errors
			// propagate to the caller as declared.
			log.error("Error editing patient's referral data.",e);
			getFacesContext().addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR,"Error editing referral data.",e.getMessage()));
		}
    }
 
    public boolean isReferralFinished() {
    	return isReferralFinished;
    }
    
	/**
	 * The injected field is transient, so it is null after the bean is serialized with the view
	 * state. The getter then looks the bean up by name in the application map.
	 */
	public ApplicationManagedBean getAppBean() {
		if (appBean == null) {
			appBean = (ApplicationManagedBean) getExternalContext().getApplicationMap().get("applicationBean");
		}

		return appBean;
	}

	public void setAppBean(gov.va.med.br.web.managedbeans.ApplicationManagedBean bean) {
		this.appBean = bean;
	}

	
    /**
     * Constructor instantiates the patientDTO object and obtains all
     * referrals associated with this patient using patientDTO object.
     * @throws DAORetrievalException 
     * @throws DAOConnectionException 
     * @throws UserException 
     */
    public ModifyReferralByPatientBacking() throws DAOConnectionException, DAORetrievalException, UserException {
        // Passes this page's menu name to the secure base class.
        addMenuSecurityString("MODIFY REFERRAL BY PATIENT");

        // Without a patient in the patient state, the bean starts with no referral list and
        // getModifyReferralCount reports 0.
        if((getPatientState()!=null)&&(getPatientState().getPatient()!=null)) {
            try {
                // Make a copy of the patient data
                patientDTO = PatientUtil.serializedCopyPatientDTO(getPatientState().getPatient());
                userDTO = getUserState().getUserInfo();

                // Contains list of ReferralBaseDTO objects
                referralBaseDTOList = ReferralManager.getReferralsForPatient(patientDTO.getPatientKey(), userDTO);
                // Also stores the count in a field, although getModifyReferralCount computes it
                // from the list.
                modifyReferralCount = referralBaseDTOList.size();	
            } catch (ClassNotFoundException|IOException  e) {
                // A failed copy is only logged, and referralBaseDTOList stays null.
                log.error("Error instantianting the ModifyReferralByPatient class", e);
            } 
        }
    }
    
    public long getModifyReferralToRemove() {
        return modifyReferralToRemove;
    }
    public void setModifyReferralToRemove(long modifyReferralToRemove) {
        this.modifyReferralToRemove = modifyReferralToRemove;
    }
    
    public long getModifyReferralKeyToEdit() {
        return modifyReferralKeyToEdit;
    }
    public void setModifyReferralKeyToEdit(long modifyReferralKeyToEdit) {
        this.modifyReferralKeyToEdit = modifyReferralKeyToEdit;
    }
    
    public boolean isEditMode() {
    	// True only when an array has been passed to setReferralDTO.
    	return referralDTO != null;
    }
 
    public void setModifyReferralCount(long modifyReferralCount) {
        this.modifyReferralCount = modifyReferralCount;
    }
    
    /**
     * Computed from the list on every call, with 0 for a null list; the modifyReferralCount field
     * is not read here.
     */
    public int getModifyReferralCount() {
        if(referralBaseDTOList==null) return 0;
        return referralBaseDTOList.size();
    }
    
    public List<ReferralStatusCodeDTO> getValidNextstatusCodes() {
        return validNextstatusCodes;
    }

    public void setValidNextstatusCodes(List<ReferralStatusCodeDTO> validNextstatusCodes) {
        this.validNextstatusCodes = validNextstatusCodes;
    }
    
    /**
     * Finds the area status code whose description matches the referral's current status, then
     * asks ReferralManager for the codes allowed to follow it. For example, with current status
     * Offered, the area's Offered code key fetches the next-status array, which also becomes
     * validNextstatusCodes. If no code matches, the exception is caught and logged. The method
     * then returns the previous array, or null after reloadData.
     */
    public ReferralStatusCodeDTO[] getModifyReferralStatusValues() throws DAORetrievalException {
    	
        ReferralStatusCodeDTO currentReferralStatusCodeDTO = null;
        
 		// Refreshes statusCodes from the referral's service area before matching.
 		loadstatusCodes();
		
 		// A null statusCodes, left by a failed first load, is treated as empty, so the loop runs
 		// zero times.
 		for (ReferralStatusCodeDTO statusCode : (statusCodes != null ? statusCodes : new ArrayList<ReferralStatusCodeDTO>())) {
 			if (referralDTOData.getCurrentStatus().getStatusCode().getDescription().equals(statusCode.getDescription())) {
 				currentReferralStatusCodeDTO = statusCode;
 				break;
 			}
 		}

        try {
        	if (currentReferralStatusCodeDTO == null) {
        		throw new DAORetrievalException("Unable to getValidStatusList due to not finding currentReferralStatusCodeDTO");
        	}
 
        	modifyReferralStatusCodes = ReferralManager.getValidNextStatusList(currentReferralStatusCodeDTO.getKey(), getCurrentUser());
   			// Arrays.asList gives a fixed-size list backed by the array, so both fields hold the
   			// same elements.
   			validNextstatusCodes = Arrays.asList(modifyReferralStatusCodes);
        	
        } catch (DAOConnectionException| DAORetrievalException e) {
            log.error(e);
        }
        return modifyReferralStatusCodes;
    }
    
    public void setModifyReferralStatusCodes(ReferralStatusCodeDTO[] modifyReferralStatusCodes) {
        this.modifyReferralStatusCodes = modifyReferralStatusCodes;
    }
    
    
    /**
     * Loaded once and cached for the life of the bean; later calls return the same list without a
     * fetch.
     */
    public List<ReferralTypeDTO> getModifyReferralTypeValues() throws DAORetrievalException, DAOConnectionException {
    	
		if (modifyReferralTypeCodes == null) {
			modifyReferralTypeCodes =ReferralManager.getAllReferralTypes(userDTO);
		}
		
		return modifyReferralTypeCodes;
    }
    
    public void setModifyReferralTypeCodes(List<ReferralTypeDTO> modifyReferralTypeCodes) {
        this.modifyReferralTypeCodes = modifyReferralTypeCodes;
    }
    
    
   /**
    * Fetches the reasons for the selected new status on each call. With no status selected, the
    * last fetched array is returned unchanged. The flag set here is recomputed whenever
    * isDisableStatusCodeChangeReason is called.
    */
   public CodeDTO[] getModifyReferralStatusChangeReasonValues() throws DAORetrievalException {
    	
		try {
			disableStatusCodeChangeReason = true;

			if (currentModifiedReferralStatus != null) {
				modifyReferralStatusChangeReasonCodes = ReferralManager.getStatusChangeReasons(currentModifiedReferralStatus.getKey(),getCurrentUser());
			}
			
			if (modifyReferralStatusChangeReasonCodes !=null && modifyReferralStatusChangeReasonCodes.length > 0 ) {
				disableStatusCodeChangeReason = false;  
			}
			
		} catch (DAORetrievalException e) {
			log.error(e);
		}
		
		return modifyReferralStatusChangeReasonCodes;
    }
    
   /**
    * The reason input is enabled only for Cancelled or Withdrawn, and disabled when no status is
    * selected. For example, Admitted gives !(false || false) = true, so the input stays disabled.
    */
   public boolean isDisableStatusCodeChangeReason() {
	   
	    disableStatusCodeChangeReason = true;
	    if (currentModifiedReferralStatus !=null) {
		    disableStatusCodeChangeReason = 
		    		!(currentModifiedReferralStatus.getDescription().equals("Cancelled") ||
		    		currentModifiedReferralStatus.getDescription().equals("Withdrawn"));
	    }
    	return disableStatusCodeChangeReason;
    }
   
   public void setDisableStatusCodeChangeReason(boolean disableStatusCodeChangeReason) {
	   this.disableStatusCodeChangeReason = disableStatusCodeChangeReason;
   }
   
   
    public Date getCurrentCreatedDate() {
    	return currentCreatedDate;
    }
    
    public void setCurrentCreatedDate(Date currentCreatedDate) {
    	this.currentCreatedDate =  currentCreatedDate;
    }
 		
    public String getCurrentName() {
    	return currentName;
    }
    
    public void setCurrentName(String currentName) {
    	this.currentName =  currentName;
    }
    
    public String getCurrentPriorityLevel() {
    	return currentPriorityLevel;
    }

    public void setCurrentPriorityLevel(String currentPriorityLevel) {
    	this.currentPriorityLevel = currentPriorityLevel;
    }
    
    public String getCurrentReferralType() {
    	return currentReferralType;
    }

    public void setCurrentReferralType(String currentReferralType) {
    	this.currentReferralType = currentReferralType;
    }
    
    public String getCurrentStatus() {
    	return currentStatus;
    }
    
    public void setCurrentStatus(String currentStatus) {
    	this.currentStatus = currentStatus;
    }
    
    public long getCurrentDaysSinceReferral() {
    	return currentDaysSinceReferral;
    }
    
    public void setCurrentDaysSinceReferral(long currentDaysSinceReferral) {
    	this.currentDaysSinceReferral = currentDaysSinceReferral;
     }
    
    public InstitutionDTO getCurrentInstitution() {
    	return currentInstitution;
    }
    
    public void setCurrentInstitution(InstitutionDTO currentInstitution) {
    	this.currentInstitution=currentInstitution;
    }
         
    public Date getCurrentModifiedDateTime() {
    	return currentModifiedDateTime;
    }

    public void setCurrentModifiedDateTime(Date currentModifiedDateTime) {
    	this.currentModifiedDateTime = currentModifiedDateTime;
    }
    
    public String getCurrentStatusCode() {
    	return currentStatusCode;
    }

    public void setCurrentStatusCode(String currentStatusCode) {
    	this.currentStatusCode = currentStatusCode;
    }
    
    public String getCurrentStatusChangeReason() {
    	return currentStatusChangeReason;
    }

    public void setCurrentStatusChangeReason(String currentStatusChangeReason) {
    	this.currentStatusChangeReason = currentStatusChangeReason;
    }
    
    public String getCurrentOfferAccepted() {
    	return currentOfferAccepted;
    }

    public void setCurrentOfferAccepted(String currentOfferAccepted) {
    	this.currentOfferAccepted = currentOfferAccepted;
    }
    
    public String getCurrentOfferServiceDate() {
    	return currentOfferServiceDate;
    }

    public void setCurrentOfferServiceDate(String currentOfferServiceDate) {
    	this.currentOfferServiceDate = currentOfferServiceDate;
    }
    
    public String getCurrentModifiedBy() {
    	return currentModifiedBy;
    }

    public void setCurrentModifiedBy(String currentModifiedBy) {
    	this.currentModifiedBy = currentModifiedBy;
    }
    
    public long getModifiedReferralNumber() {
    	return modifiedReferralNumber;
    }

    public void setModifiedReferralNumber(long modifiedReferralNumber) {
    	this.modifiedReferralNumber = modifiedReferralNumber;
    }

    public long getEditStatusKey() {
    	return editStatusKey;
    }
    
    public void setEditStatusKey(long editStatusKey) {
    	this.editStatusKey = editStatusKey;
    } 
    
    public ReferralDTO[] getReferralDTO() {
    	return referralDTO;
    }
   	   
    public void setReferralDTO(ReferralDTO[] referralDTO) {
    	this.referralDTO = referralDTO;
    }
    
    public ReferralDTO getReferralDTOData() {
    	return referralDTOData;
    }
   	   
    public void setReferralDTOData(ReferralDTO referralDTOData) {
    	this.referralDTOData = referralDTOData;
    }
   	      
    public ReferralStatusDTO getReferralStatusDTO() {
    	return referralStatusDTO;
    }
    
    public void setReferralStatusDTO(ReferralStatusDTO referralStatusDTO) {
    	this.referralStatusDTO = referralStatusDTO;
    }
    
    public ReferralStatusDTO[] getReferralStatusDTOData() {
    	return referralStatusDTOData;
    }
   	   
    public void setReferralStatusDTOData(ReferralStatusDTO[] referralStatusDTOData) {
    	this.referralStatusDTOData = referralStatusDTOData;
    }
    
    public List<ReferralBaseDTO> getReferralBaseDTOList() {
   	  return referralBaseDTOList;
    }

   public void setReferralBaseDTOList(List<ReferralBaseDTO> referralBaseDTOList) {
   	  this.referralBaseDTOList = referralBaseDTOList;
     }

   public int getRowIndex() {
       return rowIndex;
   }

   public void setRowIndex(int rowIndex) {
       this.rowIndex = rowIndex;
   }

    public long getCurrentModifyReferralStatus() {
    	return currentModifyReferralStatus;
    }

    public void setCurrentModifyReferralStatus(long currentModifyReferralStatus) {
    	this.currentModifyReferralStatus = currentModifyReferralStatus;
    }

    public long getCurrentModifyReferralType() {
     	return currentModifyReferralType;
    }

    public void setCurrentModifyReferralType(long currentModifyReferralType) {
    	this.currentModifyReferralType = currentModifyReferralType;
    }

    public String getModifiedReferralType() {
    	return modifiedReferralType;
    }

    public void setModifiedReferralType(String modifiedReferralType) {
    	this.modifiedReferralType = modifiedReferralType;
    }
    
    public String getModifiedReferralAgencyType() {
    	return modifiedReferralAgencyType;
    }

     public void setModifiedReferralAgencyType(String modifiedReferralAgencyType) {
    	 this.modifiedReferralAgencyType = modifiedReferralAgencyType;
    }
     
    public String getModifiedReferralAppStartDate() {
    	return modifiedReferralAppStartDate;
    }

    public void setModifiedReferralAppStartDate(String modifiedReferralAppStartDate) {
    	this.modifiedReferralAppStartDate = modifiedReferralAppStartDate;
    }

    public String getPriorityLevel() {
    	return priorityLevel;
    }

    public void setPriorityLevel(String priorityLevel) {
    	this.priorityLevel=priorityLevel;
    }

    public String getModifiedReferralCreatedDate() {
    	return modifiedReferralCreatedDate;
    }

    public void setModifiedReferralCreatedDate(String modifiedReferralCreatedDate) {
    	this.modifiedReferralCreatedDate = modifiedReferralCreatedDate;
    }

    public String getModifiedReferralStatus() {
    	return modifiedReferralStatus;
    }

    public  void setModifiedReferralStatus(String modifiedReferralStatus) {
    	this.modifiedReferralStatus = modifiedReferralStatus;
    }

    public String getModifiedReferralCreatedBy() {
    	return modifiedReferralCreatedBy;
    }

    public void setModifiedReferralCreatedBy(String modifiedReferralCreatedBy) {
    	this.modifiedReferralCreatedBy = modifiedReferralCreatedBy;
    }

    public String getModifiedReferralLastModifiedDate() {
    	return modifiedReferralLastModifiedDate;
    }

    public void setModifiedReferralLastModifiedDate(String modifiedReferralLastModifiedDate) {
    	this.modifiedReferralLastModifiedDate = modifiedReferralLastModifiedDate;
    }

    public String getModifiedReferralLastModifiedBy() {
    	return modifiedReferralLastModifiedBy;
    }

    public void setModifiedReferralLastModifiedBy(String modifiedReferralLastModifiedBy) {
    	this.modifiedReferralLastModifiedBy = modifiedReferralLastModifiedBy;
    }

    public String getModifiedReferralFeeBasis() {
    	return modifiedReferralFeeBasis;
    }

    public void setModifiedReferralFeeBasis(String modifiedReferralFeeBasis) {
    	this.modifiedReferralFeeBasis = modifiedReferralFeeBasis;
    }

    public Date getModifiedReferralAdmittedDate() {
    	return modifiedReferralAdmittedDate;
    }

    public void setModifiedReferralAdmittedDate(Date modifiedReferralAdmittedDate) {
    	this.modifiedReferralAdmittedDate = modifiedReferralAdmittedDate;
    }

    public String getModifiedReferralInitiatingArea() {
    	return modifiedReferralInitiatingArea;
    }

    public void setModifiedReferralInitiatingArea(String modifiedReferralInitiatingArea) {
    	this.modifiedReferralInitiatingArea = modifiedReferralInitiatingArea;
    }

    public Date getModifiedReferralDischargedTransferedDate() {
    	return modifiedReferralDischargedTransferedDate;
    }

    public void setModifiedReferralDischargedTransferedDate(Date modifiedReferralDischargedTransferedDate) {
    	this.modifiedReferralDischargedTransferedDate = modifiedReferralDischargedTransferedDate;
    }

    public String getModifiedReferralDaysFromReferral() {
    	return modifiedReferralDaysFromReferral;
    }

    public void setModifiedReferralDaysFromReferral(String modifiedReferralDaysFromReferral) {
    	this.modifiedReferralDaysFromReferral = modifiedReferralDaysFromReferral;
    }

    public String getModifiedReferralPreviousAdmitDate() {
    	return modifiedReferralPreviousAdmitDate;
    }

    public void setModifiedReferralPreviousAdmitDate(String modifiedReferralPreviousAdmitDate) {
    	this.modifiedReferralPreviousAdmitDate = modifiedReferralPreviousAdmitDate;
    }

  	public String getModifiedReferralPreviousDischargeDate() {
    	return modifiedReferralPreviousDischargeDate;
    }

    public void setModifiedReferralPreviousDischargeDate(String modifiedReferralPreviousDischargeDate) {
    	this.modifiedReferralPreviousDischargeDate = modifiedReferralPreviousDischargeDate;
    }

    public String getModifiedReferralPreviousProgramType() {
    	return modifiedReferralPreviousProgramType;
    }

    public void setModifiedReferralPreviousProgramType(String modifiedReferralPreviousProgramType) {
    	this.modifiedReferralPreviousProgramType = modifiedReferralPreviousProgramType;
    }

    public String getModifiedReferralFromInstitution() {
    	return modifiedReferralFromInstitution;
    }

    public void setModifiedReferralFromInstitution(String modifiedReferralFromInstitution) {
    	this.modifiedReferralFromInstitution = modifiedReferralFromInstitution;
    }

    public String getModifiedReferralToInstitution() {
    	return modifiedReferralToInstitution;
    }

     public void setModifiedReferralToInstitution(String modifiedReferralToInstitution) {
    	 this.modifiedReferralToInstitution = modifiedReferralToInstitution;
    }
     
       
    public String getModifiedReferralNotes() {
    	return modifiedReferralNotes;
    }

    public void setModifiedReferralNotes(String modifiedReferralNotes) {
    	this.modifiedReferralNotes = modifiedReferralNotes;
    }
 
    public ReferralStatusCodeDTO[] getModifyReferralStatusCodes() {
    	return modifyReferralStatusCodes;
    }

    public List<ReferralTypeDTO> getModifyReferralTypeCodes() {
    	return modifyReferralTypeCodes;
    }
   
    public List<ReferralStatusDTO> getReferralStatusDTOList() {
    	// Logs the whole list at debug level on every read.
    	log.debug("STATUSES - "+referralStatusDTOList);
    	return referralStatusDTOList;
     }

   public void setReferralStatusDTOList(List<ReferralStatusDTO> referralStatusDTOList) {
   	  this.referralStatusDTOList = referralStatusDTOList;
     }
   
	public long getModifiedReferralKey() {
		return modifiedReferralKey;
	}
	
	public void setModifiedReferralKey(long modifiedReferralKey) {
		this.modifiedReferralKey = modifiedReferralKey;
	}

 	public String getModifiedReferralSpecialCircumstance() {
 		return modifiedReferralSpecialCircumstance;
 	}
 	
 	public void setModifiedReferralSpecialCircumstance(String modifiedReferralSpecialCircumstance) {
 		this.modifiedReferralSpecialCircumstance = modifiedReferralSpecialCircumstance;
 	}

	/**
	 * Builds a fresh two-item list on every call. btnSaveClick depends on these exact spellings:
	 * it stores the first letter and compares against YES.
	 */
	public List<String> getOfferAcceptedList() {
		
		List<String> offerAcceptedList = new ArrayList<>();
		offerAcceptedList.add("YES");
		offerAcceptedList.add("NO");
		return offerAcceptedList;
	}
	
	public void setOfferAcceptedList(List<String> offerAcceptedList) {
		
		this.offerAcceptedList = offerAcceptedList;
	}

	public String getCurrentModifiedReferralOfferAccepted() {
		return currentModifiedReferralOfferAccepted;
	}
	public void setCurrentModifiedReferralOfferAccepted(String offerAccepted) {
		 currentModifiedReferralOfferAccepted = offerAccepted;
	}
	
	public String getCurrentModifiedReferralStatusChangeReason() {
		return currentModifiedReferralStatusChangeReason;
	}
	public void setCurrentModifiedReferralStatusChangeReason(String statusChangeReason) {
		currentModifiedReferralStatusChangeReason = statusChangeReason;
	}
	
	public CodeDTO[] getModifyReferralStatusChangeReasonCodes() {
		return modifyReferralStatusChangeReasonCodes;
	}
	public void setModifyReferralStatusChangeReasonCodes(CodeDTO[] modifyReferralStatusChangeReasonCodes) {
		this.modifyReferralStatusChangeReasonCodes = modifyReferralStatusChangeReasonCodes;
	}
	
	
	
	public String getModifiedReferralNewNotes() {
		return modifiedReferralNewNotes;
	}
	public void setModifiedReferralNewNotes(String modifiedReferralNewNotes) {
		this.modifiedReferralNewNotes = modifiedReferralNewNotes;
	}
	
	
	public Date getModifiedReferralServiceDate() {
		return modifiedReferralServiceDate;
	}

	public void setModifiedReferralServiceDate(Date modifiedReferralServiceDate) {
		this.modifiedReferralServiceDate = modifiedReferralServiceDate;
	}
	
	public ReferralTypeDTO  getReferralTypeDTO() {
		return referralTypeDTO;
	}

	public void setReferralTypeDTO( ReferralTypeDTO referralTypeDTO) {
		this.referralTypeDTO= referralTypeDTO;
	}
	
	public ReferralStatusCodeDTO  getCurrentModifiedReferralStatus() {
		return currentModifiedReferralStatus;
	}

	public void setCurrentModifiedReferralStatus(ReferralStatusCodeDTO currentModifiedReferralStatus) {
		this.currentModifiedReferralStatus= currentModifiedReferralStatus;
	}
	
	public String getModifiedReferralStatusChangeReason() {
		return modifiedReferralStatusChangeReason;
	}
	public void setModifiedReferralStatusChangeReason(String modifiedReferralStatusChangeReason) {
		this.modifiedReferralStatusChangeReason = modifiedReferralStatusChangeReason;
	}
	
	public CodeDTO getModifyReferralStatusChangeReason() {
		return modifyReferralStatusChangeReason;
	}

	public void setModifyReferralStatusChangeReason(CodeDTO modifyReferralStatusChangeReason) {
		this.modifyReferralStatusChangeReason = modifyReferralStatusChangeReason;
	}
	
	/**
	 * Recomputes the flag from the selected status on each call, replacing whatever
	 * changeStatusCode left. The input is enabled for Offered or Scheduled and disabled otherwise
	 * or when nothing is selected.
	 */
	public boolean isDisableOfferedServiceDate() {
		
	        disableOfferedServiceDate = true; 
	        
	        if (currentModifiedReferralStatus !=null) {
            	disableOfferedServiceDate = 
            			!(currentModifiedReferralStatus.getDescription().equals("Offered") || currentModifiedReferralStatus.getDescription().equals("Scheduled")); 
            }
            return disableOfferedServiceDate;
        
	}
	
	public void setDisableOfferedServiceDate(boolean disableOfferedServiceDate) {
		this.disableOfferedServiceDate = disableOfferedServiceDate;

	}
	
	/**
	 * Returned as stored; only changeStatusCode, resetFields and the setter change it.
	 */
	public boolean isDisableOfferAccepted() {
		
		return disableOfferAccepted;
	}
	
	public void setDisableOfferAccepted(boolean disableOfferAccepted) {
		this.disableOfferAccepted = disableOfferAccepted;

	}

	public boolean isDisableAdmittedDate() {
		
		return disableAdmittedDate;
	}
	
	public void setDisableAdmittedDate(boolean disableAdmittedDate) {
		this.disableAdmittedDate = disableAdmittedDate;

	}
	
	public boolean isDisableDischargeDate() {
		
		return disableDischargeDate;
	}
	
	public void setDisableDischargeDate(boolean disableDischargeDate) {
		this.disableDischargeDate = disableDischargeDate;

	}
	
	/**
	 * Also settable from the page; loadstatusCodes replaces it on each status-list load.
	 */
	public List<ReferralStatusCodeDTO> getStatusCodes() {
		return statusCodes;
	}
	
	public void setStatusCodes(List<ReferralStatusCodeDTO> statusCodes) {
		this.statusCodes=statusCodes;
	}
	
	public long getModifyReferralStatusChangeReasonKey() {
		return modifyReferralStatusChangeReasonKey;
	}

	public void setModifyReferralStatusChangeReasonKey(long key) {
		this.modifyReferralStatusChangeReasonKey =key;
	}
	
	public String getAdmitDateString() {
		
		return admitDateString;
	}
	
	public void setAdmitDateString(String admitDateString) {
		
		this.admitDateString=admitDateString;
	}
	
	public String getDischargeDateString() {
		
		return dischargeDateString;
	}
	
	public void setDischargeDateString(String dischargeDateString) {
		
		this.dischargeDateString=dischargeDateString;
	}
	

	
	/**
	 * Enables or disables the offer, admitted and discharge fields for the selected status.
	 */
    public void changeStatusCode() {

				// Reads the selected status directly, so it must not be null. Offered and
				// Scheduled share the offer fields, and Discharged and Transferred share the
				// discharge field. For example, Transferred leaves the offer and admit inputs
				// disabled and enables the discharge input.
				if (!(currentModifiedReferralStatus.getDescription().equals("Offered")
						|| currentModifiedReferralStatus.getDescription().equals("Scheduled"))) {
					disableOfferedServiceDate = true;
					disableOfferAccepted  = true;
					
				} else {
					disableOfferedServiceDate = false;
					disableOfferAccepted  = false;
				}

				if (currentModifiedReferralStatus.getDescription().equals("Admitted")) {
					disableAdmittedDate = false;
					
				} else {
					disableAdmittedDate = true;
				}

				if (!(currentModifiedReferralStatus.getDescription().equals("Discharged")|| 
						 currentModifiedReferralStatus.getDescription().equals("Transferred"))) {
					disableDischargeDate = true;
				} else {
					disableDischargeDate = false;
				}
     }
	
	 /**
	  * Keeps only codes whose service area key equals that of the referral's type, so the status
	  * lists match the referral's area. On a retrieval error, the previous statusCodes stays in
	  * place.
	  */
	 private void loadstatusCodes() {
			
			try {
				
				ReferralStatusCodeDTO[] allStatusCodes =ReferralManager.getAllStatusCodes(getCurrentUser());

				// load codes for current service area only
				long key=referralDTOData.getReferralType().getServiceAreaKey();
				
				List<ReferralStatusCodeDTO> statusCodes = new ArrayList<>();
				
				for (int i = 0; i < allStatusCodes.length; i++) {
					
					ReferralStatusCodeDTO statusCode = allStatusCodes[i];
					
					if (statusCode.getServiceAreaKey() ==key) {
						statusCodes.add(statusCode);
					}
				}

				// The field is replaced only after the whole filter finishes, so a failed fetch
				// never leaves it partly filled.
				this.statusCodes = statusCodes;
			} catch (DAORetrievalException e) {
				log.error(e);
			}
		}
	 
	 /**
	  * Checks the form in a fixed order and stops at the first problem, queuing one INFO message
	  * and returning false. The latest stored status is fetched first, before the context check,
	  * because the admit date is compared against its offered date.
	  */
	 public boolean validateFields() throws DAORetrievalException, DAOConnectionException {
			
	        FacesContext fc = getFacesContext();

			ReferralStatusDTO latestReferralStatus =ReferralManager.getLatestReferralStatus(referralDTOData.getKey(),getCurrentUser());
	        
			if (fc == null) {
				throw new IllegalStateException("Could not get current FacesContext instance");
			}
			
			// new status must have a value
			if (currentModifiedReferralStatus == null) {
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "New Status is required.", ""));
				return false;
			}
			
			  // if new status is offered or scheduled
			  if (currentModifiedReferralStatus.getDescription().equals("Offered") || currentModifiedReferralStatus.getDescription().equals("Scheduled")) { 
						
					if (modifiedReferralServiceDate == null) {
						fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Offered Service Date is required.", ""));
						return false;
					}
					
					// Compared by calendar day, so a service date on the application start day
					// passes at any time of day.
					if (!compareDates(modifiedReferralServiceDate, referralDTOData.getStartDate())) {
						fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Offered Service Date must be equal to or larger than Application Start Date.", ""));
						return false;
					}
					
					// Offer Accepted must be answered
					if (currentModifiedReferralOfferAccepted == null) {
						fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "When an Offered Service Date is entered, Offer Accepted is required.", ""));
						return false;
					}
			  }
			
			//if New status is admitted
			if (currentModifiedReferralStatus.getDescription().equals("Admitted")) {
				
				if (modifiedReferralAdmittedDate == null) {
					fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Admitted Date is required.", ""));
					return false;
				} 
				
				// Applies only when the latest stored status carries an offered date. before() is
				// strict, so an admit date equal to the offered date passes.
				if (latestReferralStatus != null && latestReferralStatus.getOfferedAdmitDate() != null
						&& modifiedReferralAdmittedDate.before(latestReferralStatus.getOfferedAdmitDate())) {
					fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Admit Date must be equal to or larger than Offered Service Date.", ""));
					return false;
				} 
			
			} //if New status is Discharged or Transferred
			if (currentModifiedReferralStatus.getDescription().equals("Discharged") || 
					currentModifiedReferralStatus.getDescription().equals("Transferred")) {
				
				if (modifiedReferralDischargedTransferedDate == null) {
					fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Discharge/Transferred Date is required.", ""));
					return false;
				} 

				// Uses the admit date stored on the referral; when none is stored, any discharge
				// date passes.
				if (referralDTOData.getAdmitDate() != null
						&& modifiedReferralDischargedTransferedDate.before(referralDTOData.getAdmitDate())) {
					fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Discharge/Transfer Date must be equal to or larger than Admit Date.", ""));
					return false;
				} 
			}
			
			
			// Statuses other than those checked above need only a selected status.
			return true;
	 
	 }
	 
	 /**
	  * For example, a service date at 08:00 and a start date at 15:00 on the same day format to
	  * the same digits, so the result is true even though before() alone would give false. Dates
	  * on different days fall through to before(). Both dates must be non-null to be formatted.
	  */
	 private boolean compareDates(Date serviceDate, Date startDate) {	
		
		String serviceDateStr = sdf.format(serviceDate);
		String startDateStr = sdf.format(startDate);
		
		if (serviceDateStr.equals(startDateStr)) {
			return true;
		} else {
			
			// ok if after start date
			// problems relate to before start date
			if (serviceDate.before(startDate)) {
				return false;	
			} else {
				return true;		
			}
		}
	 }
	 
	 
	 /**
	  * Reloads Current status codes for GUI. Check if referral finished
	  * 
	  * @throws DAOConnectionException
	  * @throws DAORetrievalException
	  */
	 private void reloadData() throws DAOConnectionException, DAORetrievalException {
		 
		// Fetched before the next-status list is rebuilt; the finished check below uses it.
		ReferralStatusDTO latestReferralStatus =ReferralManager.getLatestReferralStatus(referralDTOData.getKey(),getCurrentUser());

		try {
			// Cleared first, so a failed lookup leaves null instead of the list for the old
			// status.
			modifyReferralStatusCodes=null;
			getModifyReferralStatusValues();
		} catch (DAORetrievalException e) {
			log.error(e);
		}
		
		// Check status to see if referral finished
		if (latestReferralStatus != null
			&& (latestReferralStatus.getStatusCode().getDescription().equals("Completed") 
			|| latestReferralStatus.getStatusCode().getDescription().equals("Discharged") 
			|| latestReferralStatus.getStatusCode().getDescription().equals("Transferred") 
			|| latestReferralStatus.getStatusCode().getDescription().equals("Withdrawn") 
			|| latestReferralStatus.getStatusCode().getDescription().equals("Cancelled") )) {
		
			isReferralFinished = true;
			} else {
				isReferralFinished = false;
			}
	 }
	 
	
	 /**
	  * Clears the selected status, reason object, dates and offer answer, and disables the
	  * dependent inputs again.
	  */
	 public void resetFields() {
		 
		currentModifiedReferralStatus = null;
		modifyReferralStatusChangeReason=null;
		modifiedReferralServiceDate=null;
		disableOfferedServiceDate = true;
		currentModifiedReferralOfferAccepted =null;
		disableOfferAccepted = true;
		modifiedReferralAdmittedDate = null;
		disableAdmittedDate = true;
		modifiedReferralDischargedTransferedDate = null;
		disableDischargeDate = true;
	 }
	 	 
	 /**
	  * Linear search by key. Returns null when the array is null or empty, or when no element has
	  * the key.
	  */
	 private CodeDTO getStatusChangeReasonDTOForKey(long dtoKey) {
		 
			CodeDTO answer = null;

			if (modifyReferralStatusChangeReasonCodes != null && 
					modifyReferralStatusChangeReasonCodes.length > 0) {
				
				for (int i = 0; i < modifyReferralStatusChangeReasonCodes.length; i++) {
					
					if (modifyReferralStatusChangeReasonCodes[i].getKey() == dtoKey) {
						answer = modifyReferralStatusChangeReasonCodes[i];
						break;
					}
				}
			}
			return answer;
	 } 
	 
	/**
	 * Uses the same five-status test as editReferral and reloadData, but also runs client
	 * functions. A finished referral shows the display panel and hides the status panel; any other
	 * referral gets the reverse.
	 */
	private void checkIfReferralFinished() throws DAOConnectionException, DAORetrievalException {
		//Disable controls if referral Status of 'Completed, 'Discharged','Transferred','Withdrawn','Cancelled'
		//keep the modify page in view only mode.
		ReferralStatusDTO latestReferralStatus = ReferralManager.getLatestReferralStatus(referralDTOData.getKey(),getCurrentUser());
		
		if (latestReferralStatus != null
				&& (latestReferralStatus.getStatusCode().getDescription().equals("Completed") 
				|| latestReferralStatus.getStatusCode().getDescription().equals("Discharged") 
				|| latestReferralStatus.getStatusCode().getDescription().equals("Transferred") 
				|| latestReferralStatus.getStatusCode().getDescription().equals("Withdrawn") 
				|| latestReferralStatus.getStatusCode().getDescription().equals("Cancelled"))) {

			PrimeFaces.current().executeScript("editReferralPanelDisplayShow();");
			PrimeFaces.current().executeScript("editReferralPanelDisplayStatusHide();");
			
			isReferralFinished = true;
		} else {
			PrimeFaces.current().executeScript("editReferralPanelDisplayHide();");
			PrimeFaces.current().executeScript("editReferralPanelDisplayStatusShow();");			

			isReferralFinished = false;
		}	
     }
}
