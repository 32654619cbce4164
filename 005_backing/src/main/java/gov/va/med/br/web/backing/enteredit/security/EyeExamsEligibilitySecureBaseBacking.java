/*
 * Base for backing beans that adds the "EYE EXAM" menu security string after the parent's
 * "ENTER/EDIT MENU" string.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class EyeExamsEligibilitySecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = 612121005156284227L;

	public EyeExamsEligibilitySecureBaseBacking() {
		super();
		this.addMenuSecurityString("EYE EXAM");
	}

}
