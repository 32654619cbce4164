/*
 * Adds no menu security string beyond the one its enter/edit parent adds.
 */
package gov.va.med.br.web.backing.enteredit.security;

public class ReferralSecureBaseBacking extends EnterEditSecureBaseBacking {

	private static final long serialVersionUID = 8515071242819906120L;

}
