/*
 * Backs the page that lists the patients chosen for letters or mailing labels. The constructor
 * reads patientMethod, printMode and the chosen letter from the flash. It then fills the patient
 * array in one of three ways: PatientManager.getVistRoster on institution keys, a key search for
 * the current patient, or the session's manual selection. Removals keep three copies in step: the
 * array, the session's SelectedPatientsState and the user's Current_Patient_List preference.
 * btnContinue passes the patients on, through the flash for letters or through session attributes
 * for labels, and btnNew goes back to the selection page.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.dto.PatientLetterDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.exception.SecurityDAOException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.manager.UserSecurityManager;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.web.backing.PatientBaseBacking;
import gov.va.med.br.web.common.SelectedPatientsState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BACKING BEAN：Letter Labels （SelectPatients XHTML)
 */
@ManagedBean(name = "letterLabelsSelectPatientsListBacking", eager = true)
@ViewScoped
public class LetterLabelsSelectPatientsListBacking extends PatientBaseBacking {
	private static final long serialVersionUID = -5421021810201823532L;
	private static final Logger log = LogManager.getLogger(LetterLabelsSelectPatientsListBacking.class);

	/**
	 * Starts as an empty array so that patients.length at the end of the constructor still works
	 * when no switch case assigns it, for example MANUAL with no state in the session.
	 */
	private PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];;
	private UserDTO userDTO;

	private List<String> labelSortOrderList = new ArrayList<String>();
	private String currentLabelSortOrder;

	private List<String> labelTypeList = new ArrayList<String>();
	private String currentLabelType;

	private int patientSearchResultLength;

	/**
	 * Only set on the ROSTER path, and only sent back by btnNew in that mode.
	 */
	private String[] selectedInstitutionKeys;
	private String patientMethod;
	private String printMode;

	/**
	 * The constructor replaces this with the flash's "patientLetter" entry; btnContinue adds the
	 * patients to it on the letter route.
	 */
	private PatientLetterDTO patientLetter = new PatientLetterDTO();
	/**
	 * The ROSTER institution keys, the mode values and the chosen letter go back through the flash
	 * so the selection page can restore them. A null patientMethod throws here.
	 */
	public String btnNew() {
		if (patientMethod.equalsIgnoreCase("ROSTER")) {
			getFlash().put("selectedInstitutionKeys", selectedInstitutionKeys);
		}
		getFlash().put("patientMethod", patientMethod);
		getFlash().put("printMode", printMode);
		getFlash().put("letter", patientLetter.getLetter());
		return "Print_Letter_Labels";
	}
	
	/**
	 * 遷移先
	 * @return
	 */
	public String btnContinue() {
		// The match is case-sensitive, so any value other than exactly "letter" takes the labels
		// route; a null printMode throws.
		if (printMode.equals("letter")) {
			patientLetter.setPatients(patients);
			// LettersReportBacking reads this flash key in its constructor to build the letter
			// report.
			getFlash().put("LETTER_PRINT_PATIENT_MAILING_DETAILS", patientLetter);
			return "Letter_Report";
		} else {
			// The labels report page reads the label choices and the patients from the session.
			getSession(true).setAttribute("reportType", currentLabelType);
			getSession(true).setAttribute("reportSortOrder", currentLabelSortOrder);
			// Copies into a new ArrayList, so the session's list does not change when this bean's
			// array is later replaced or changed.
			getSession(true).setAttribute("patients", new ArrayList<PatientSearchResultDTO>(Arrays.asList(patients)));
			return "Letter_Labels_Mailing_Labels";
		}
	}

	/**
	 * 画面初期化
	 */
	public void btnReset() {
		// Calls the getters only to rebuild both dropdown lists; their return values are
		// discarded.
		getLabelSortOrderList();
		getLabelTypeList();
	}

	/**
	 * 全削除
	 * 
	 * @throws SecurityDAOException
	 * @throws AuditTrailException 
	 */
	public void btnRemoveAll() throws SecurityDAOException, AuditTrailException {
		this.patients = new PatientSearchResultDTO[0];
		patientSearchResultLength = 0;
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		SelectedPatientsState selectedPatientsState = new SelectedPatientsState();
		// getSession(false) does not create a session, so the session passed here may be null if
		// none exists.
		selectedPatientsState = getSelectedPatientState(session);
		selectedPatientsState.removeAllPatients();
		setSelectedsPatientsState(selectedPatientsState);

		// Saving null as Current_Patient_List clears the stored list, matching the now empty
		// table.
		UserSecurityManager.savePreference(userDTO, userDTO,
				ApplicationProperties.getProperty("Current_Patient_List"), null);
	}

	/**
	 * remove patient
	 * 
	 * @param rowIndex
	 * @param patientKey
	 * @throws SecurityDAOException
	 * @throws AuditTrailException 
	 */
	public void removePatient(int rowIndex, long patientKey) throws SecurityDAOException, AuditTrailException {
		// ArrayUtils.remove returns a new array one element shorter; for example, removing row 1
		// of 3 leaves rows 0 and 2 as a two-element array. An index outside the array throws
		// IndexOutOfBoundsException.
		patients = (PatientSearchResultDTO[]) ArrayUtils.remove(patients, rowIndex);
		patientSearchResultLength = patients.length;

		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		SelectedPatientsState selectedPatientsState = new SelectedPatientsState();
		selectedPatientsState = getSelectedPatientState(session);
		// The session state is emptied and refilled from the shortened array rather than edited in
		// place, so it ends up holding exactly the rows still shown.
		selectedPatientsState.removeAllPatients();
		selectedPatientsState.addPatients(patients);
		setSelectedsPatientsState(selectedPatientsState);

		// Saves the remaining keys so the stored preference matches the session selection.
		UserSecurityManager.savePreference(userDTO, userDTO,
				ApplicationProperties.getProperty("Current_Patient_List"),
				selectedPatientsState.getSelectedPatientKeys());
	}

	/**
	 * 遷移先
	 * @return
	 */
	public String setLabelCriteria() {
		LetterLabelsPrintPatMailingDTO dto = new LetterLabelsPrintPatMailingDTO();
		dto.setCurrentLabelType(currentLabelType);
		dto.setCurrentLabelSortOrder(currentLabelSortOrder);
		dto.setPatients(patients);
		
		// Unlike the labels route in btnContinue, this passes the label choices through the flash
		// rather than the session.
		this.getExternalContext().getFlash().put("LETTER_LABELS_PRINT_PATIENT_MAILING_DETAILS", dto);
		return "Print_Patient_Mailing_Report";
	}

	public LetterLabelsSelectPatientsListBacking() throws AuditTrailException, PatientDAOException, SecurityDAOException {
		
		this.userDTO = getUserState().getUserInfo();
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		patientMethod = (String) getFlash().get("patientMethod");
		printMode = (String) getFlash().get("printMode");
		patientLetter = (PatientLetterDTO) getFlash().get("patientLetter");
		SelectedPatientsState selectedPatientsState;
		// Switching on a null patientMethod throws NullPointerException, so every entry to this
		// view must put a method in the flash.
		switch (patientMethod) {
			case "ROSTER":
				selectedInstitutionKeys = (String[]) getFlash().get("selectedInstitutionKeys");
				log.debug(Arrays.toString(selectedInstitutionKeys));
				// The roster result replaces any earlier selection: a new state is built from it
				// and saved as the preference.
				patients = PatientManager.getVistRoster(selectedInstitutionKeys, userDTO);
				selectedPatientsState = new SelectedPatientsState();
				selectedPatientsState.addPatients(patients);
				setSelectedsPatientsState(selectedPatientsState);
	
				UserSecurityManager.savePreference(userDTO, userDTO,
						ApplicationProperties.getProperty("Current_Patient_List"),
						selectedPatientsState.getSelectedPatientKeys());
				break;
			// The break sits inside the if, so when there is no patient state, control falls
			// through to MANUAL and the session's selection is shown instead.
			case "CURRENT_PATIENT":
				if (this.getPatientState() != null) {
					// Wraps the current patient's single key in a one-element array for
					// PatientManager.search.
					Long[] patientKeys = (Long[]) ArrayUtils.toArray(getPatientState().getPatientKey());
	
					patients = PatientManager.search(patientKeys, userDTO);
	
					selectedPatientsState = getSelectedPatientState(session);
					// Reuses the session's state object after emptying it, or creates one if the
					// session has none.
					if (selectedPatientsState != null) {
						selectedPatientsState.removeAllPatients();
					} else {
						selectedPatientsState = new SelectedPatientsState();
					}
					selectedPatientsState.addPatients(patients);
					setSelectedsPatientsState(selectedPatientsState);
	
					UserSecurityManager.savePreference(userDTO, userDTO,
							ApplicationProperties.getProperty("Current_Patient_List"),
							selectedPatientsState.getSelectedPatientKeys());
					break;
				}
			case "MANUAL":
				selectedPatientsState = getSelectedPatientState(session);
				if (selectedPatientsState != null) {
					// If the session has no selection state, patients keeps its empty initial
					// array and the page shows zero rows.
					patients = selectedPatientsState.getSelectedPatients();
				}
				break;
		}
		

		setPatientSearchResultLength(patients.length);
		patientSearchResultLength = patients.length;
		// Cleared only after all flash reads above, so the entries are used by this view only.
		getFlash().clear();
	}

	public void setupLabelData() {
		getLabelSortOrderList();
		getLabelTypeList();
	}

	public String getPrintMode() {
		return printMode;
	}

	public PatientSearchResultDTO[] getPatients() {
		return this.patients;
	}

	public void setPatients(PatientSearchResultDTO[] patients) {
		this.patients = patients;
	}

	/**
	 * @return the labelSortOrderList
	 */
	public List<String> getLabelSortOrderList() {
		// Each call builds a new list and replaces the field, so a list given to
		// setLabelSortOrderList lasts only until the next getter call.
		List<String> labelList = new ArrayList<String>();
		labelList.add("LAST NAME");
		labelList.add("CITY");
		labelList.add("COUNTY");
		labelList.add("STATE");
		labelSortOrderList = labelList;
		return labelSortOrderList;
	}

	/**
	 * @param labelSortOrderList
	 *            the labelSortOrderList to set
	 */
	public void setLabelSortOrderList(List<String> labelSortOrderList) {
		this.labelSortOrderList = labelSortOrderList;
	}

	/**
	 * @return the currentLabelSortOrder
	 */
	public String getCurrentLabelSortOrder() {
		return currentLabelSortOrder;
	}

	public void setCurrentLabelSortOrder(String currentLabelSortOrder) {
		this.currentLabelSortOrder = currentLabelSortOrder;
	}

	/**
	 * @return the labelTypeList
	 */
	public List<String> getLabelTypeList() {
		// Rebuilt on every call just like the sort order list; the two label sizes are the only
		// choices offered.
		List<String> labelList = new ArrayList<String>();
		labelList.add("AVERY 5160(8160) 1\" x 2-5/8\" - 30 labels per sheet");
		labelList.add("AVERY 5162(8162) 1-1/3\" x 4\" - 14 labels per sheet");
		labelTypeList = labelList;
		return labelTypeList;
	}

	/**
	 * @param labelTypeList
	 *            the labelTypeList to set
	 */
	public void setLabelTypeList(List<String> labelTypeList) {
		this.labelTypeList = labelTypeList;
	}

	/**
	 * @return the currentLabelType
	 */
	public String getCurrentLabelType() {
		return currentLabelType;
	}

	/**
	 * @param currentLabelType
	 *            the currentLabelType to set
	 */
	public void setCurrentLabelType(String currentLabelType) {
		this.currentLabelType = currentLabelType;
	}

	/**
	 * @return the patientSearchResultLength
	 */
	public int getPatientSearchResultLength() {
		return patientSearchResultLength;
	}

	/**
	 * Being final, it cannot be overridden by a subclass, which matters because the constructor
	 * calls it.
	 */
	public final void setPatientSearchResultLength(int patientSearchResultLength) {
		this.patientSearchResultLength = patientSearchResultLength;
	}
}
