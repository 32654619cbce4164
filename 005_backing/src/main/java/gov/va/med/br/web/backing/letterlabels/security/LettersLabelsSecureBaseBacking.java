package gov.va.med.br.web.backing.letterlabels.security;

import gov.va.med.br.web.backing.SecureBaseBacking;

public class LettersLabelsSecureBaseBacking extends SecureBaseBacking {

	private static final long serialVersionUID = 3385377412553658771L;

	public LettersLabelsSecureBaseBacking() {
		super();
		// Every letters and labels screen shares this menu key.
		this.addMenuSecurityString("LETTERS AND LABELS MENU");
	}

}
