/*
 * Base for backing beans that adds the "ENTER/EDIT PATIENT" menu security string after the
 * parent's "ENTER/EDIT MENU" string.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class BlindPatientSecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = 6637441423928459599L;

	public BlindPatientSecureBaseBacking() {
		super();
		this.addMenuSecurityString("ENTER/EDIT PATIENT");
	}

}
