/*
 * Base for the enter/edit backing beans: it adds "ENTER/EDIT MENU" to the strings from
 * SecureBaseBacking, and each subclass here adds its own string after it.
 */
package gov.va.med.br.web.backing.enteredit.security;

import gov.va.med.br.web.backing.SecureBaseBacking;

public class EnterEditSecureBaseBacking extends SecureBaseBacking {

	private static final long serialVersionUID = 6091301964061889982L;

	public EnterEditSecureBaseBacking() {
		super();
		this.addMenuSecurityString("ENTER/EDIT MENU");
	}

}
