package gov.va.med.br.web.backing.printreports.security;

import gov.va.med.br.web.backing.SecureBaseBacking;

public class PrintReportsSecureBaseBacking extends SecureBaseBacking {

	private static final long serialVersionUID = -1466406563771233871L;

	public PrintReportsSecureBaseBacking() {
		super();
		// Every print reports screen shares this menu key.
		this.addMenuSecurityString("PRINT REPORTS MENU");
	}

}
