/*
 * Base for backing beans that adds the "BENEFITS CHECKLIST" menu security string after the
 * "ENTER/EDIT MENU" string its parent constructor adds.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class BenefitServicesSecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = -6488550080793302273L;

	public BenefitServicesSecureBaseBacking() {
		super();
		this.addMenuSecurityString("BENEFITS CHECKLIST");
	}

}
