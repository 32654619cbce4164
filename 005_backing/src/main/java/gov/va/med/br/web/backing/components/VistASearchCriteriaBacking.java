package gov.va.med.br.web.backing.components;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.clinical.services.generated.vdif.PatientTO;
import gov.va.med.br.clinical.services.generated.vdif.TextTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.psd.objectMerge.PSDMerge;
import gov.va.med.br.psd.objectMerge.PatientNotFoundInPsdException;
import gov.va.med.br.psl.patient.exception.PLDAOException;
import gov.va.med.br.psl.patient.manager.PSLManager;
import gov.va.med.br.psl.patient.transfer.PLUSearchRequest;
import gov.va.med.br.psl.patient.transfer.PatientListVO;
import gov.va.med.br.psl.patient.transfer.PatientVO;
import gov.va.med.br.psl.patient.transfer.UserBean;
import gov.va.med.br.util.Util;
import gov.va.med.br.web.backing.BaseBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.common.UserState;
import gov.va.med.br.web.managers.VDIFServiceManager;
import gov.va.med.br.web.util.PatientUtil;
import gov.va.med.br.web.util.ValidCodesUtil;
import gov.va.med.term.access.readonly.ReadonlyInstitution;
import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.exception.SAMLException;
import gov.va.med.web.ssoi.core.manager.SecurityTokenServiceManager;
import gov.va.med.web.ssoi.core.model.SAMLToken;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.primefaces.PrimeFaces;

@ManagedBean(name = "vistaSearchCriteriaBacking", eager = true)
@ViewScoped
public final class VistASearchCriteriaBacking extends BaseBacking
{
    private static final long serialVersionUID = 8949155362290862034L;
    private static final Logger log = LogManager.getLogger(VistASearchCriteriaBacking.class);

    private String lookup;
    private String patientSelected;
    private DataModel<PatientVO> patients;
    private PatientVO selectedPatient;
    private Boolean showTable = false;

    public static final String AUTHENTICATED_USER_SESSION_OBJECT = "VISTA_AUTHENTICATED_USER";

    /**
     * The format of the VistA date strings from VDIF.
     */
    private final String vistaDateFormat = "yyyy-MM-dd";

    /**
     * Fills the status box with the key of the patient already in the session, if there is one.
     */
    public VistASearchCriteriaBacking()
    {
	// Pre-populate the status box (if patient selected)

	PatientState patientState = getPatientState();

	if (patientState != null)
	{
	    patientSelected = String.valueOf(patientState.getPatientKey());
	} // end if
    } // end constructor

    public void btnPatientSearch(ActionEvent event) throws PLDAOException
    {

	UserState user = (UserState) getSession(true).getAttribute("Security_Userstate");
	PatientListVO patientListVO = null;

	UserBean userBean = new UserBean();

	userBean.setDivisionIdentifier(getCurrentUser().getInstitutionCurrent().getStationNumber());

	// The site is the parent institution's station, while the division above is the user's current
	// station; a station without a parent (a medical center) is its own site.
	ReadonlyInstitution parent = user.getUserInfo().getInstitutionCurrent().getInstitution().getParent();
	String siteId = parent == null ? user.getUserInfo().getInstitutionCurrent().getStationNumber() : parent.getStationNumber();
	log.debug("Setting Site id: {}", siteId);
	userBean.setSiteIdentifier(siteId);

	userBean.setUserCredential(user.getUserInfo().getDuzCode());
	// The credential is the user's DUZ code, so the type must match it.
	userBean.setSecurityType("DUZ");

	PLUSearchRequest pluSearchRequest = new PLUSearchRequest();
	pluSearchRequest.setSearchValue(this.lookup);
	// The service caps the list at 50 patients; the limit is passed as a string.
	pluSearchRequest.setMaxPatients("50");

	patientListVO = PSLManager.getPatientList(userBean, pluSearchRequest);
	FacesContext fc = FacesContext.getCurrentInstance();

	if (fc == null)
	{
	    throw new IllegalStateException("Couldn't get FaceContext current instance");
	} // end if

	// A null list gives an empty table and an info message. showTable is left as it was.
	if (patientListVO == null)
	{
	    setPatients((DataModel) new ListDataModel());
	    fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "No Patients Found", ""));
	}
	else
	{
	    setPatients((DataModel) new ListDataModel(patientListVO.getPatients()));
	    // showTable is only ever set to true here, never back to false.
	    showTable = true;
	} // end if

    } // end btnPatientSearch

    public void selectPatientFromDataTble()
    {
	// The row chosen in the table is passed through the flash under "vpsSelectedPatient".
	selectedPatient = (PatientVO) getFlash().get("vpsSelectedPatient");

	log.debug("Selected Patient is sensitive: " + selectedPatient.isSensitiveRecord());

	// An ICN that is null, empty or just "V" (any case) shows the ICN dialog and selects nothing; a
	// sensitive record shows the sensitivity dialog, whose Yes (confirmYes) selects it. Only other
	// patients are selected at once.
	if (selectedPatient.getICN() != null && !selectedPatient.getICN().isEmpty()
		&& !selectedPatient.getICN().equalsIgnoreCase("V"))
	{

	    if (selectedPatient.isSensitiveRecord())
	    {
		PrimeFaces.current().executeScript(
			"PF('sensitivePatientDialog').show();document.getElementById('mainForm:patientSearch:sensitiveDialog').focus();");
	    }
	    else
	    {
		setSelectedPatient();
	    } // end if
	}
	else
	{
	    PrimeFaces.current().executeScript(
		    "PF('icnPatientDialog').show();document.getElementById('mainForm:patientSearch:icnDialog').focus();");
	} // end if

    } // end selectPatientFromDataTble()

    private SAMLToken getToken()
    {
	String saml = "";

	log.debug("requesting SAML token");
	// An access/verify sign-on has no IAMSESSION cookie to exchange for a token, so none is asked
	// for. On failure the error is only logged and a token is still returned, so the VDIF calls go
	// ahead.
	if (new SsoiAuthenticationTraits(this.getRequest()).getIamSessionCookie() == null)
	{
	    return new SAMLToken(saml);
	} // end if
	try
	{
	    saml = SecurityTokenServiceManager.getSAMLToken(this.getRequest());
	    log.debug("Retrieved saml token");
	}
	catch (SAMLException | LoginConfigurationException e)
	{
	    log.error(e);

	} // end try

	return new SAMLToken(saml);

    } // end getToken()

    /**
     * Builds the session patient state for the selected row, from the PSD when it has the ICN or
     * else from VDIF. The result is then merged and stored in the session.
     */
    private void setSelectedPatient()
    {
	PatientTO pto;
	TextTO textTo;
	PatientDTO[] patients = null;

	try
	{
	    log.debug("selected patient localPid =" + selectedPatient.getICN());

	    // Attempt to retrieve the patient from the PSD.
	    patients = PatientManager.getByICN(selectedPatient.getICN(), getCurrentUser());
	}
	catch (PatientDAOException | AuditTrailException e)
	{
	    log.error("Error retrieving patient", e);
	    FacesContext.getCurrentInstance().addMessage(null,
		    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error retrieving patient", ""));
	    return;

	} // end try

	UserState user = (UserState) getSession(true).getAttribute("Security_Userstate");
	SAMLToken token = getToken();

	if (log.isDebugEnabled())
	{
	    log.debug("SAML token obtained");
	} // end if

	UserDTO brUser = user.getUserInfo();

	PatientState pState = new PatientState();

	// If patient not in PSD, build the record from the user's selection
	// and the VDIF lookups.
	if (patients == null || patients.length <= 0)
	{
	    patients = new PatientDTO[1];
	    patients[0] = new PatientDTO();

	    // Set the vistaPatientID so it can be saved on the PSD by PSDMerge.
	    patients[0].setVistaPatientID(selectedPatient.getDFN());
	    patients[0].setICN(this.selectedPatient.getICN());

	    // Create PatientTO Inquire objects
	    pto = new PatientTO();
	    pto.setLocalPid(selectedPatient.getDFN());

	    // call VDIF
	    pto = VDIFServiceManager.selectPatient(brUser, pto, token);
	    if (pto.getFault() != null)
	    {
		log.debug("VDIFServiceManager.selectPatient returned string: " + pto.getFault().getMessage());
	    }
	    else
	    {
		log.debug("VDIFServiceManager.selectPatient returned string: " + pto.getName());
		// The DFN is set again only on success, on the object VDIF returned. A faulted object goes
		// on to the inquiry as it came back.
		pto.setLocalPid(selectedPatient.getDFN());
	    } // end if

	    // call VSM/VDIF
	    textTo = VDIFServiceManager.patientInquiry(brUser, pto, token);

	    if (textTo.getFault() != null)
	    {
		log.debug("VDIFServiceManager.patientInquiry returned string: " + textTo.getFault().getMessage());
	    }
	    else
	    {
		log.debug("VDIFServiceManager.patientInquiry returned string: " + textTo.getText());
	    } // end if

	    // Always get the primary eligibility.
	    patients[0].setEligibilityType(PatientUtil.getPrimaryEligibility(textTo));
	    patients[0].setRatedDisabilities(PatientUtil.getRatedDisabilities(textTo));

	    PersonBO personBO = patients[0].getPatientInfo();

	    // Names are expected as "LAST,FIRST": index 0 is the last name and index 1 the first. With
	    // no comma only the last name is set, and any text after a second comma is ignored.
	    String[] flname = selectedPatient.getFullName().split(",");

	    if (flname != null)
	    {
		if (flname.length > 0)
		{
		    personBO.setLastName(flname[0]);
		} // end if

		if (flname.length > 1)
		{
		    personBO.setFirstName(flname[1]);
		} // end if

	    } // end if

	    if (pto.getDob() != null && !pto.getDob().trim().isEmpty())
	    {
		// Only the first ten characters are parsed, so the value must begin with a yyyy-MM-dd
		// date; any time part after it is dropped.
		personBO.setBirthDate(Util.strToDate(pto.getDob().substring(0, 10), vistaDateFormat));
	    } // end if

	    personBO.setSocialSecurityNumber(selectedPatient.getSSN());

	    if (pto.getDeceasedDate() != null && !pto.getDeceasedDate().trim().isEmpty())
	    {
		// Parsed like the birth date: only the first ten characters, as yyyy-MM-dd.
		personBO.setDateOfDeath(Util.strToDate(pto.getDeceasedDate().substring(0, 10), vistaDateFormat));
	    } // end if

	    if (selectedPatient.getGender() != null && !selectedPatient.getGender().trim().isEmpty())
	    {
		// Only the first character of the gender is kept.
		personBO.setGender(selectedPatient.getGender().charAt(0));
	    } // end if

	    String vistaMaritalStatus = pto.getMaritalStatus();

	    if (vistaMaritalStatus == null || vistaMaritalStatus.isEmpty())
	    {
		// A missing status is looked up as "UNKNOWN" instead.
		vistaMaritalStatus = "UNKNOWN";
	    } // end if

	    CodeDTO[] maritalStatuses = ValidCodesUtil.getMaritalStatuses();

	    // The first description that matches, trimmed and ignoring case, wins. If nothing matches,
	    // the marital status stays unset.
	    for (int i = 0; i < maritalStatuses.length; i++)
	    {
		if (maritalStatuses[i].getDescription().trim().equalsIgnoreCase(vistaMaritalStatus.trim()))
		{
		    patients[0].setMaritalStatus(maritalStatuses[i]);
		    break;
		} // end if

	    } // end for

	}
	else
	{
	    // Check for undefined patient eligibility in the retrieved PSD
	    // patient record.
	    pState.setPatient(patients[0]);

	    // Only fields still undefined are filled from VDIF; values already in the PSD record are
	    // kept.
	    if (pState.getPatient().undefinedEligibilityOrDisabilities())
	    {
		// Create PatientTO Inquire objects
		pto = new PatientTO();
		pto.setLocalPid(selectedPatient.getDFN());
		String icn = selectedPatient.getICN();
		// The MPI id is the part of the ICN before the first "V", so "1234V5678" gives "1234".
		pto.setMpiPid(icn.substring(0, icn.indexOf("V")));

		// call VSM/VDIF
		textTo = VDIFServiceManager.patientInquiry(brUser, pto, token);

		if (textTo.getFault() != null)
		{
		    log.debug("VDIFServiceManager.patientInquiry returned string: " + textTo.getFault().getMessage());
		}
		else
		{
		    log.debug("VDIFServiceManager.patientInquiry returned string: " + textTo.getText());
		} // end if

		if (pState.getPatient().undefinedEligibility())
		{
		    pState.getPatient().setEligibilityType(PatientUtil.getPrimaryEligibility(textTo));
		} // end if

		if (pState.getPatient().undefinedRatedDisabilities())
		{
		    pState.getPatient().setRatedDisabilities(PatientUtil.getRatedDisabilities(textTo));
		} // end if
	    } // end if

	} // end if

	// Retrieve marital status valid codes.
	CodeDTO[] maritalStatusValidCodes = null;

	maritalStatusValidCodes = ValidCodesUtil.getMaritalStatuses();

	PSDMerge psdMerge = new PSDMerge();

	try
	{
	    // The merged result replaces the patient. If the merge cannot find the patient, the
	    // unmerged record is kept so a state is still stored.
	    pState.setPatient(psdMerge.updateDemographics(patients[0], getCurrentUser(),
		    getCurrentUser().getInstitutionCurrent().getStationNumber(), maritalStatusValidCodes));
	}
	catch (PatientNotFoundInPsdException e)
	{
	    log.error("Patient not found when performing merge.");

	    pState.setPatient(patients[0]);

	} // end try

	// A patient that the database does not hold yet is stored now, on the roster of the user's
	// current institution, so that what is filed for it goes under its own key.
	if (pState.getPatientKey() == 0)
	{
	    PatientAddedDTO added = new PatientAddedDTO();
	    added.setInstitution(getCurrentUser().getInstitutionCurrent());
	    pState.getPatient().setPatientAdded(added);
	    pState.getPatient().setOriginalVistaInsitutionKey(getCurrentUser().getInstitutionCurrent().getKeyString());

	    try
	    {
		pState.getPatient().setPatientKey(PatientManager.save(pState.getPatient(), getCurrentUser()));
	    }
	    catch (PatientDAOException | AuditTrailException e)
	    {
		log.error("Error saving patient", e);
		FacesContext.getCurrentInstance().addMessage(null,
			new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error saving patient", ""));
		return;
	    } // end try
	} // end if

	setPatientState(pState);

    } // end setSelectedPatient()

    public void confirmYes()
    {
	PrimeFaces.current().executeScript("PF('sensitivePatientDialog').hide();");

	// The user accepted the sensitive record, so the patient is loaded and stored.
	setSelectedPatient();
    } // end confirmYes()

    public void confirmNo()
    {
	PrimeFaces.current().executeScript("PF('sensitivePatientDialog').hide();");

    } // end confirmNo()

    public void confirmICN()
    {
	PrimeFaces.current().executeScript("PF('icnPatientDialog').hide();");

    } // end confirmICN()
    
    public void changeSelectedPatient(AjaxBehaviorEvent event)
    {
    } // end changeSelectedPatient()

    public String getLookup()
    {
	return lookup;
    }

    public void setLookup(String lookup)
    {
	this.lookup = lookup;
    }

    /**
     * Clears only the search text; the results and table visibility stay.
     */
    public void btnResetClick(ActionEvent event)
    {
	this.lookup = null;
    }

    /**
     * The Getter to allow the UI to retrieve the selected patient
     * 
     * @return the selected patient key
     */
    public String getPatientSelected()
    {
	return patientSelected;
    }

    /**
     * Setter so the UI view can set the selected patient
     * 
     * @param patientSelected
     */
    public void setPatientSelected(String patientSelected)
    {
	this.patientSelected = patientSelected;
    }

    /*
     * Returns the patient state from the current session
     */
    @Override
    public PatientState getPatientState()
    {
	// "SessionPatientState" is the key shared by this getter and setPatientState.
	HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);

	return (PatientState) ses.getAttribute("SessionPatientState");
    } // end getPatientState()

    /**
     * Places Patient object into session scope
     * 
     * @param ps
     */
    public void setPatientState(PatientState ps)
    {
	HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);

	ses.setAttribute("SessionPatientState", ps);
    } // end setPatientState()

    @Override
    public UserDTO getCurrentUser()
    {
	HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);

	// Reads the same "Security_Userstate" attribute that the search and patient methods use.
	return ((UserState) ses.getAttribute("Security_Userstate")).getUserInfo();

    } // end getCurrentUser()

    public DataModel<PatientVO> getPatients()
    {
	return patients;
    }

    public void setPatients(DataModel<PatientVO> patients)
    {
	this.patients = patients;
    }

    public PatientVO getSelectedPatient()
    {
	return selectedPatient;
    }

    public void setSelectedPatient(PatientVO selectedPatient)
    {
	this.selectedPatient = selectedPatient;
    }

    public Boolean getShowTable()
    {
	return showTable;
    }

    public void setShowTable(Boolean showTable)
    {
	this.showTable = showTable;
    }

} // end class
