/*
 * View-scoped JSF bean for the letter enter/edit page. It reads an edit-mode flag passed through
 * the flash scope and offers the current user's institutions for selection. It also holds the
 * chosen institutions and a letter list for the page to bind to.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.web.backing.BaseBacking;

import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name = "letterLabelsEnterEditBacking", eager = true)
@ViewScoped
public class LetterLabelsEnterEditBacking extends BaseBacking {

	private static final long serialVersionUID = 1191100421347642133L;
	private static final Logger log = LogManager.getLogger(LetterLabelsEnterEditBacking.class);
	private InstitutionDTO[] selectedInstitutions = null;
	private List<LetterDTO> letters;
	private String editMode = "false";

	public LetterLabelsEnterEditBacking() {
		super();
		// The value is read before clear() runs, because clearing first would lose it. When the
		// entry is absent, editMode keeps its default of "false".
		Object flashEditMode = getFlash().get("editMode");
		if (flashEditMode != null) {
			editMode = flashEditMode.toString();
		}
		getFlash().clear();
	}

	public InstitutionDTO[] getAvailableInstitutions() {
		return getUserState().getUserInfo().getInstitutions();
	}

	public InstitutionDTO[] getSelectedInstitutions() {
		return selectedInstitutions;
	}

	public void setSelectedInstitutions(InstitutionDTO[] selectedInstitutions) {
		this.selectedInstitutions = selectedInstitutions;
	}

	public List<LetterDTO> getLetters() {
		return letters;
	}

	public void setLetters(List<LetterDTO> letters) {
		this.letters = letters;
	}

	public String getEditMode() {
		return editMode;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	/**
	 * Clears only the institution selection; letters and edit mode keep their values.
	 */
	public void btnResetClick(ActionEvent event) {
		selectedInstitutions = null;
	}

	/**
	 * Each call builds a new, empty LetterDTO, so no instance is shared between reads.
	 */
	public LetterDTO getNewLetter() {
		return new LetterDTO();
	}
}
