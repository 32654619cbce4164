package gov.va.med.br.web.backing.components;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.bo.CodeBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientSearchDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.psd.objectMerge.PSDMerge;
import gov.va.med.br.psd.objectMerge.PatientNotFoundInPsdException;
import gov.va.med.br.web.backing.enteredit.security.PatientStatusSecureBaseBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.util.PipedDeepCopy;
import gov.va.med.br.web.util.ValidCodesUtil;

import java.util.Arrays;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.primefaces.PrimeFaces;

/**
 * JSF Managed Bean to support a simplistic internal patient search form. It also updates the patient state
 * information in the session.
 */

@ManagedBean(name = "internalSearchCriteriaBacking", eager = true)
@ViewScoped

public final class InternalSearchCriteriaBacking extends PatientStatusSecureBaseBacking
{
    private static final long serialVersionUID = 114172650683461355L;
    private static final Logger log = LogManager.getLogger(InternalSearchCriteriaBacking.class);

    private String lastName;
    private String firstName;
    private String ssn;
    private DataModel<PatientSearchResultDTO> patients;
    private PatientSearchResultDTO selectedPatient;
    private Boolean showTable = false;
    private String patientSelected;
    
    // text message for the warning dialog
    private String patientWarnMsg;

    public String btnOkClick()
    {
        return "Home_Index";
    }

    /**
     * Default Constructor
     */
    public InternalSearchCriteriaBacking()
    {
        // Pre-selects the patient already held in the session, using its key as a string.
        PatientState patientState = getPatientState();
        if (patientState != null)
        {
            patientSelected = String.valueOf(patientState.getPatientKey());
        }
    }

    /**
     * performs the patient search.
     */
    public void btnSearchClick()
    {
        // Invalid input clears earlier results and hides the table, so stale rows are not shown.
        if (!validateInputData())
        {
            setPatients(new ListDataModel<PatientSearchResultDTO>());
            showTable = false;
            return;
        }
        
        // show a progress dialog while the search runs
        PrimeFaces.current().executeScript("PF('statusDialog').show();");
        
        PatientSearchResultDTO[] patients = null;

        try
        {
            PatientSearchDTO patientSearchDto = new PatientSearchDTO();
            patientSearchDto.setPartialLastName(lastName);
            patientSearchDto.setPartialFirstName(firstName);
            patientSearchDto.setPartialSSN(ssn);
            CodeBO codeBO = new CodeBO();
            patientSearchDto.setPatientType(codeBO);
            patients = PatientManager.search(patientSearchDto, getCurrentUser());
            setPatients(new ListDataModel<PatientSearchResultDTO>(Arrays.asList(patients)));
            showTable = true;
            // Fields are cleared only after a successful search. On an exception the entered
            // values stay and the previous table is hidden.
            resetFields();
        }
        catch (PatientDAOException | AuditTrailException e)
        {
            log.error("Error retrieving patient", e);
            setPatients(new ListDataModel<PatientSearchResultDTO>());
            showTable = false;
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error retrieving patient", ""));
        }
        
        // hide the progress dialog
        PrimeFaces.current().executeScript("PF('statusDialog').hide();");
     
    }

    /**
     * handles selection of a patient from the search results
     */
    public void btnSelectClick()
    {
    	//Section used to accept trapped values from another page
    	if((PatientSearchResultDTO)getFlash().get("selectedPatient") !=null)
    		selectedPatient =(PatientSearchResultDTO)getFlash().get("selectedPatient");
        
        // open the deceased warning dialog with a Yes/No option
        if (selectedPatient != null && selectedPatient.getPatientInfo().getDateOfDeath() != null)
        {
        	// The deceased check comes first, so a deceased patient who is also inactive sees only
        	// this message.
        	patientWarnMsg = "The patient you have selected is deceased. Select Yes to continue?";
            // The selection is not committed here. confirmYes commits it if the user agrees.
            PrimeFaces.current().executeScript("PF('confirmDialog').show();document.getElementById('mainForm:internalPatientSearch:confDialog').focus();");

        	return;
        }
        // open the inactive warning dialog with a Yes/No option
        if (selectedPatient != null && !selectedPatient.isActive())
        {
        	patientWarnMsg = "The patient you have selected is inactive. Select Yes to continue?";
            PrimeFaces.current().executeScript("PF('confirmDialog').show();document.getElementById('mainForm:internalPatientSearch:confDialog').focus();");

        	return;
        }
        

        // Only reached when neither warning applies.
        setSeletedPatient();

    }
    
    public boolean getDeceased()
    {
    	// Refreshes the selection from the flash as well, so the view sees the same patient the
    	// actions use.
    	if((PatientSearchResultDTO)getFlash().get("selectedPatient") !=null)
    		selectedPatient =(PatientSearchResultDTO)getFlash().get("selectedPatient");
    	
        return selectedPatient != null && selectedPatient.getPatientInfo().getDateOfDeath() != null;

    }
    
    /*
     * Action listener triggered by an ok button in a dialog box for deceased patient
     */
    public void btnOkDeceasedClick()
    {
    	// This only opens the deceased dialog. It never commits the selection.
    	if((PatientSearchResultDTO)getFlash().get("selectedPatient") !=null)
    		selectedPatient =(PatientSearchResultDTO)getFlash().get("selectedPatient");
        
        if (selectedPatient != null &&  selectedPatient.getPatientInfo().getDateOfDeath() != null)
        {
        
            PrimeFaces.current().executeScript("PF('deceasedDialog').show();document.getElementById('mainForm:internalPatientSearch:decDialog').focus();");
            return;

        }
    	
    }
    
    /**
     * YES button click on confirm dialog page
     */
    public void confirmYes() {
   
    	PrimeFaces.current().executeScript("PF('confirmDialog').hide();");
  
    	// Commits the selection that raised the deceased or inactive warning.
    	setSeletedPatient();
    
    }
    
    /**
     * No button click on confirmation dialog page
     */
    public void confirmNo() {
        
    	// Leaves the session patient unchanged.
    	PrimeFaces.current().executeScript("PF('confirmDialog').hide();");
		

    }
    
    /**
     * set the selected patient as pState
     */
    private void setSeletedPatient(){
    	if (selectedPatient == null)
    		return;
    	
    	 // With a patient selected, a new PatientState always replaces the one in the session, even when the lookup fails.
    	 PatientState pState = new PatientState();
        PatientDTO[] patients = null;
       
        try
        {

	        log.debug("selected patient ICN ="+selectedPatient.getICN());
	        // The lookup is by key with an empty ICN. If it fails, patients stays null and the
	        // search-result fallback below is used.
	        patients=PatientManager.getByKeyOrICN(selectedPatient.getPatientKey(), "", getCurrentUser());    
	
        }
        catch (PatientDAOException | AuditTrailException e)
        {
            log.error("Error retrieving patient", e);
        }
        if (patients != null && patients.length > 0)
        {
            CodeDTO[] maritalStatusValidCodes = null;

            maritalStatusValidCodes = ValidCodesUtil.getMaritalStatuses();
            PSDMerge psdMerge = new PSDMerge();
            try
            {
                // The merge works on a deep copy, so patients[0] stays unmerged and can be used as
                // the fallback.
                PatientDTO copy = (PatientDTO) PipedDeepCopy.copy(patients[0]);
                PatientDTO p = psdMerge.updateDemographics(copy, getCurrentUser(), getCurrentUser().getInstitutionCurrent().getStationNumber(), maritalStatusValidCodes);

                // A merge result with empty first, middle and last names is discarded in favour of
                // the stored record.
                if ("".equals(p.getPatientInfo().getFirstName()) && "".equals(p.getPatientInfo().getMiddleName()) && "".equals(p.getPatientInfo().getLastName()))
                {
          
                    pState.setPatient(patients[0]);
                }
                else
                {
           
                    pState.setPatient(p);
                }
            }
            catch (PatientNotFoundInPsdException e)
            {
            	log.error("Patient not found when performing merge.");
            	pState.setPatient(patients[0]);
            }
	
        }
        else
        {
            // No stored patient found: build one from the search result (key, info, ICN)
            patients = new PatientDTO[1];
            // Builds the patient only from what the search result carries: key, info and ICN.
            patients[0] = new PatientDTO(selectedPatient.getPatientKey());
            patients[0].setPatientInfo(selectedPatient.getPatientInfo());
            patients[0].setICN(selectedPatient.getICN());
            pState.setPatient(patients[0]);
        }
        setPatientState(pState);
    }

    /**
     * resets available fields
     */
    public void resetFields()
    {
        lastName = null;
        firstName = null;
        ssn = null;
    }

    /**
     * Ensures that the data entered is valid
     * 
     * @return valid
     */
    public boolean validateInputData()
    {
        FacesContext fc = FacesContext.getCurrentInstance();

        if (fc == null)
        {
            throw new IllegalStateException("Could not get current FacesContext instance");
        }

        String errMsg = "<html><ul><li>You must specify the full Social Security Number</li><li>OR</li><li>At least the first letter of the Last Name AND</li>"
                + "<li>the last 4 digits of the Social Security Number</li><li>OR</li><li>At least the first 2 letters of the Last Name</li></ul></html>";

        // If all three fields are empty, the user sees the full guidance message rather than a
        // field-specific one.
        if ((lastName == null && firstName == null && ssn == null) || (lastName.length() == 0 && firstName.length() == 0 && ssn.length() == 0))
        {
            fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, errMsg, ""));
            return false;
        }

        if (lastName.length() > 0 && !isValidPersonName(lastName))
        {
            fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Last Name must contain only letters, apostrophes and hyphens", ""));
            return false;
        }
        if (firstName.length() > 0 && !isValidPersonName(firstName))
        {
            fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "First Name must contain only letters, apostrophes and hyphens", ""));
            return false;
        }

        if (ssn.length() > 0)
        {
            try
            {
                // This check only needs the value to parse. A 9-digit SSN such as 999999999 fits
                // in an int, whose maximum is 2147483647.
                Integer.parseInt(ssn);
            }
            catch (NumberFormatException nfe)
            {
                fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Social Security Number must contain only numbers", ""));
                return false;
            }
        }

        // The search passes if the SSN is 9 digits, or the last name has at least 1 letter and the
        // SSN at least 4 digits, or the last name has at least 2 letters. For example, "S" with
        // "1234" passes, "S" with "12" fails, and "Sm" alone passes.
        if (ssn.length() != 9 && ((lastName.length() < 1 || ssn.length() < 4) && lastName.length() < 2))
        {
            fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, errMsg, ""));
            return false;
        }

        return true;
    }

    public boolean isValidPersonName(String name)
    {
        // The whole string must be non-empty and made only of letters, hyphens, apostrophes,
        // spaces or commas.
        if (name.matches("^[a-zA-Z-' '',]+$"))
        {
            return true;
        }
        return false;
    }

    /**
     * btnReset_Click
     * 
     * @param event
     */
    public void btnResetClick(ActionEvent event)
    {
        resetFields();
    }

    /**
     * @return the lastName
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * @return the firstName
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * @return the ssn
     */
    public String getSsn()
    {
        return ssn;
    }

    /**
     * @param ssn the ssn to set
     */
    public void setSsn(String ssn)
    {
        this.ssn = ssn;
    }

    /**
     * @return the patients
     */
    public DataModel<PatientSearchResultDTO> getPatients()
    {
        return patients;

    }

    /**
     * @param patients the patients to set
     */
    public void setPatients(DataModel<PatientSearchResultDTO> patients)
    {
        this.patients = patients;
    }

    /**
     * @return the showTable
     */
    public Boolean getShowTable()
    {
        return showTable;
    }

    /**
     * @param showTable the showTable to set
     */
    public void setShowTable(Boolean showTable)
    {
        this.showTable = showTable;
    }

    /**
     * @return the patientSelected
     */
    public String getPatientSelected()
    {
        return patientSelected;
    }

    /**
     * @param string the patientSelected to set
     */
    public void setPatientSelected(String string)
    {
        this.patientSelected = string;
    }

    
    /**
     * Gets the PatientState from Session Context
     * 
     * @return patient state
     */
    @Override
    public PatientState getPatientState()
    {

        // Uses the existing session without creating one. It returns null when no patient has been
        // stored, which the constructor checks for.
        HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);

        return (PatientState) ses.getAttribute("SessionPatientState");

    }
    public void setPatientState(PatientState ps)
    {

        HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        ses.setAttribute("SessionPatientState",ps);

    }
	/**
	 * @return the patientWarnMsg
	 */
	public String getPatientWarnMsg() {
		return patientWarnMsg;
	}

	/**
	 * @param patientWarnMsg the patientWarnMsg to set
	 */
	public void setPatientWarnMsg(String patientWarnMsg) {
		this.patientWarnMsg = patientWarnMsg;
	}

}
