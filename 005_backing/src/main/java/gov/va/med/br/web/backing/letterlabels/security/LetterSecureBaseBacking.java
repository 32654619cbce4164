package gov.va.med.br.web.backing.letterlabels.security;

public class LetterSecureBaseBacking extends LettersLabelsSecureBaseBacking {

	private static final long serialVersionUID = -2902433795166180545L;

	public LetterSecureBaseBacking() {
		super();
		// Adds the letter maintenance key on top of the "LETTERS AND LABELS MENU" key.
		this.addMenuSecurityString("LETTER MAINTENANCE");
	}

}
