/*
 * Base for backing beans that adds the "VIST ANNUAL REVIEW" menu security string after the
 * parent's "ENTER/EDIT MENU" string.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class VistAnnualReviewSecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = -709555435865905760L;

	public VistAnnualReviewSecureBaseBacking() {
		super();
		this.addMenuSecurityString("VIST ANNUAL REVIEW");
	}

}
