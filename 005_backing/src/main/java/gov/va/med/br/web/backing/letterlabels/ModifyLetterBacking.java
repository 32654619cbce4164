/*
 * Backs the page for creating or editing a letter. The constructor takes the LetterDTO from the
 * flash entry "letter" and clears the flash. btnSaveClick stores the letter through LetterManager
 * with the current user. A successful save sets saved, so getMessages returns an info message. A
 * LetterDAOException is logged and shown as an error message instead.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.exception.LetterDAOException;
import gov.va.med.br.manager.LetterManager;
import gov.va.med.br.web.backing.letterlabels.security.LetterSecureBaseBacking;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.encoder.Encode;

/**
 * BACKING BEAN：Letter Labels Admin
 */
@ManagedBean(name = "modifyLetterBacking", eager = true)
@ViewScoped
public class ModifyLetterBacking extends LetterSecureBaseBacking {
	
	private static final long serialVersionUID = -4855586969151749396L;
	private static final Logger log = LogManager.getLogger(ModifyLetterBacking.class);
	
	private LetterDTO letter;
	private boolean saved;
	
	public ModifyLetterBacking() {
		saved=false;
		letter = (LetterDTO)this.getFlash().get("letter");
		this.getFlash().clear();
	}
	
	public boolean isEdit() {
		// Any letter key above zero counts as editing; a key of 0 or below counts as a new letter.
		return letter.getLetterKey()>0;
	}

	public InstitutionDTO[] getAvailableInstitutions(){
		return getUserState().getUserInfo().getInstitutions();
	}
	
	public LetterDTO getLetter() {
		return letter;
	}
	public String getSanitizedLetterName()
	{
		log.debug("encoded: "+Encode.forHtmlContent(letter.getLetterName())); 
		// HTML-encodes the name so any markup in it shows as plain text.
		return Encode.forHtmlContent(letter.getLetterName());
	}

	public void setLetter(LetterDTO letter) {
		this.letter = letter;
	}
	public FacesMessage getMessages() {
		// saved is set only to true, never back to false, so once shown the message stays for the
		// rest of the view.
		if (saved) {
			return new FacesMessage(FacesMessage.SEVERITY_INFO, "The letter was saved.", "");
		} else {
			return null;
		}
	}
	public InstitutionDTO[] getFlashInstitution(){
		// Wraps the letter's single institution in a one-element array, the same array shape that
		// getAvailableInstitutions returns.
		return new InstitutionDTO[] {letter.getInstitution()};
	}
	
	public void btnSaveClick(ActionEvent e) {
		try {
			LetterManager.save(letter, getCurrentUser());
			saved = true;
		} catch (LetterDAOException exception) {
			log.error(exception);
			FacesContext.getCurrentInstance().addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "The letter could not be saved.", ""));
		}
	}
}
