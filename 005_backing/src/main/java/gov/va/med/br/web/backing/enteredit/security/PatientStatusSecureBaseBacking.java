/*
 * Base for backing beans that adds the "PATIENT STATUS CHANGE" menu security string after the
 * "ENTER/EDIT MENU" string.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class PatientStatusSecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = 7114067132499989262L;

	public PatientStatusSecureBaseBacking() {
		super();
		this.addMenuSecurityString("PATIENT STATUS CHANGE");
	}

}
