/*
 * View-scoped bean for the criteria page where the user chooses how patients are gathered for
 * letters or labels. The constructor reads the print mode and, in letter mode, the chosen letter
 * from the flash scope. It then builds the patient-method options from the current patient and
 * saved-list state. Changing the method or resetting switches the institution picker on or off.
 * btnSubmitClick passes the criteria on through the flash and navigates to the selected-patients
 * page.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.bo.HtmlOption;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.PatientLetterDTO;
import gov.va.med.br.web.backing.PatientBaseBacking;

import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name = "letterLabelsSelectPatientCriteriaBacking", eager = true)
@ViewScoped
public final class LetterLabelsSelectPatientCriteriaBacking extends PatientBaseBacking {
	/**
	 * Patient-letter DTO that carries the chosen letter; btnSubmitClick passes it on in the flash
	 * as "patientLetter".
	 */
	private PatientLetterDTO p = new PatientLetterDTO();
	private static final long serialVersionUID = -5145565368212924354L;
	private static final Logger log = LogManager.getLogger(LetterLabelsSelectPatientCriteriaBacking.class);
	private InstitutionDTO[] selectedInstitutions = null;
	private String patientMethod;
	private LetterDTO letter = new LetterDTO();
	private boolean institutionDisabled = false;
	private String printMode;
	List<HtmlOption> selectItems = new ArrayList<>();

	public LetterLabelsSelectPatientCriteriaBacking() {
		super();
		Object obj = getFlash().get("printMode");
		if (obj != null) {
			printMode = getFlash().get("printMode").toString();
			getFlash().put("printMode", printMode);
		}
		//check if both print mode and letter or patient list were selected
		obj = getFlash().get("letter");
		// A letter is taken only in letter mode and only if the flash value is a LetterDTO. It is
		// also attached to p.
		if (obj != null && isLetter()
				&& getFlash().get("letter") instanceof LetterDTO) {
			letter = (LetterDTO) getFlash().get("letter");
			getFlash().put("letter", letter);

			p.setLetter(letter);
		}

		// The options depend on isLetter, so they are built after printMode is read. The flash is
		// cleared last, after every read from it.
		createPatientMethodSelectItems();
		getFlash().clear();
	}

	public InstitutionDTO[] getAvailableInstitutions() {
		return getUserState().getUserInfo().getInstitutions();
	}

	/**
	 * Case-insensitive match on "letter". printMode must be non-null, so the flash must carry
	 * "printMode" before this bean is built.
	 */
	public boolean isLetter() {
		return (printMode.equalsIgnoreCase("letter")) ? true : false;
	}

	public String getPrintMode() {
		return printMode;
	}

	public void setPrintMode(String printMode) {
		this.printMode = printMode;
	}

	public InstitutionDTO[] getSelectedInstitutions() {
		return selectedInstitutions;
	}

	public void setSelectedInstitutions(InstitutionDTO[] selectedInstitutions) {
		this.selectedInstitutions = selectedInstitutions;
	}

	/**
	 * Maps each selected institution to its key string in the same order; for example, two
	 * selected institutions give a two-element array. It needs selectedInstitutions to be
	 * non-null, which btnSubmitClick checks before calling it.
	 */
	public String[] getSelectedInstitutionKeys() {
		ArrayList<String> institutionKeys = new ArrayList<String>();
		for (InstitutionDTO institutionDTO : getSelectedInstitutions()) {
			institutionKeys.add(institutionDTO.getKeyString());
		}
		String[] institutionKeysArray = new String[institutionKeys.size()];
		return institutionKeys.toArray(institutionKeysArray);
	}

	public LetterDTO getLetter() {
		return letter;
	}

	public void setLetter(LetterDTO letter) {
		this.letter = letter;
	}

	public List<HtmlOption> getSelectItems() {
		return selectItems;
	}

	public boolean isInstitutionDisabled() {
		return institutionDisabled;
	}

	public void setInstitutionDisabled(boolean institutionDisabled) {
		this.institutionDisabled = institutionDisabled;
	}

	public String getPatientMethod() {
		return patientMethod;
	}

	public void setPatientMethod(String patientMethod) {
		this.patientMethod = patientMethod;
	}

	/**
	 * Appends to selectItems. In letter mode it adds the current patient and the saved list when
	 * each exists; otherwise it adds only the editable current list. Any of these options disables
	 * the institution picker, because institution keys are sent only for a roster, which is added
	 * last in every case.
	 */
	public void createPatientMethodSelectItems() {

		if (isLetter()) {
			if (getPatientState() != null) {
				selectItems.add(new HtmlOption("CURRENT_PATIENT", "USE BR PATIENT ALREADY SELECTED"));
				institutionDisabled = true;
			}
			if (getSelectedPatientsState() != null) {
				selectItems.add(new HtmlOption("MANUAL", "USE YOUR SAVED PATIENT LIST"));
				institutionDisabled = true;
			}
		} else {

			if (getSelectedPatientsState() != null) {
				selectItems.add(new HtmlOption("MANUAL", "USE CURRENT LIST AND MANUALLY EDIT"));
				institutionDisabled = true;
			}
		}
		selectItems.add(new HtmlOption("ROSTER", "LOAD PATIENT LIST FROM ROSTER"));

	}

	/**
	 * Enables institutions only for "ROSTER", compared case-insensitively; every other method
	 * disables them. patientMethod must be non-null.
	 */
	public void handleValueChange() {
		if (patientMethod.equalsIgnoreCase("ROSTER")) {
			institutionDisabled = false;
		} else {
			institutionDisabled = true;
		}
	}

	/**
	 * Recomputes the flag from state alone. It is disabled when a current patient exists in letter
	 * mode, or when any saved patient list exists; otherwise it is enabled.
	 */
	public void updateDisabled() {
		institutionDisabled = false;
		if (isLetter() && getPatientState() != null) {
			institutionDisabled = true;
		}
		if (getSelectedPatientsState() != null) {
			institutionDisabled = true;
		}
	}

	public String btnSubmitClick() {
		log.info("lettersLabelsCriteria submit clicked");
		// Institution keys are sent only for a roster with a selection. The other four entries are
		// sent every time.
		if (patientMethod.equalsIgnoreCase("ROSTER")) {
			if (selectedInstitutions != null) {
				getFlash().put("selectedInstitutionKeys", this.getSelectedInstitutionKeys());
			}
		}

		getFlash().put("patientMethod", patientMethod);
		getFlash().put("printMode", printMode);
		getFlash().put("letter", letter);
		getFlash().put("patientLetter", p);

		// This outcome navigates to the selected-patients page, which reads the entries put above.
		return "Letter_Labels_Selected_Patients";

	}

	/**
	 * Clears both selections, then resets the disabled flag from the patient and saved-list state.
	 */
	public void btnResetClick(ActionEvent event) {
		selectedInstitutions = null;
		patientMethod = null;
		updateDisabled();
	}
}
