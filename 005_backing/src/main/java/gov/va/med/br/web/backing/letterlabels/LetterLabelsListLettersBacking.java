/*
 * View-scoped bean that lists letters for institutions chosen on an earlier page. The constructor
 * reads the edit mode and the selected institutions from the flash scope, loads the letters
 * through LetterManager.getAll for the current user, and then clears the flash. init copies a
 * flash message onto the page and keeps it for one more request.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.exception.LetterDAOException;
import gov.va.med.br.manager.LetterManager;
import gov.va.med.br.web.backing.BaseBacking;

import java.util.Arrays;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name = "letterLabelsListLettersBacking", eager = true)
@ViewScoped
public class LetterLabelsListLettersBacking extends BaseBacking {

	private static final long serialVersionUID = 1683249849700253354L;
	private static final Logger log = LogManager.getLogger(LetterLabelsListLettersBacking.class);
	private List<LetterDTO> letters;
	private String editMode = "false";

	public LetterLabelsListLettersBacking() {
		super();
		Object flashEditMode = getFlash().get("editMode");
		if (flashEditMode != null) {
			editMode = flashEditMode.toString();
		}
		try {
			// The institutions come from the flash entry "selectedInstitutions". Arrays.asList
			// wraps the returned array in a fixed-size list, so adding to or removing from letters
			// throws.
			letters = Arrays.asList(LetterManager.getAll((InstitutionDTO[]) getFlash().get("selectedInstitutions"),
					this.getCurrentUser()));
		} catch (LetterDAOException e) {
			// On a LetterDAOException the error is only logged, and letters stays null.
			log.error(e);
		}
		getFlash().clear();
	}

	/**
	 * A FacesMessage stored under "messages" is added with a null client id, which makes it a
	 * global message. keep() carries that entry over to the next request.
	 */
	public void init() {
		if (getFlash().get("messages") != null) {
			getFacesContext().addMessage(null, (FacesMessage) getFlash().get("messages"));
		}
		getFlash().keep("messages");
	}

	public String getEditMode() {
		return editMode;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	public List<LetterDTO> getLetters() {
		return letters;
	}

	public void setLetters(List<LetterDTO> letters) {
		this.letters = letters;
	}

	public LetterDTO getNewLetter() {
		return new LetterDTO();
	}

}
