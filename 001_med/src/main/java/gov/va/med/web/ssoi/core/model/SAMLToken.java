/*
 * Cuts a token string down to its SAML assertion and returns it Base64-encoded.
 */
package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;
import java.util.Base64;

public class SAMLToken extends AuthToken implements Serializable {


	private static final String BEGINNING_TAG = "<saml:Assertion";
    private static final String ENDING_TAG = "</saml:Assertion>";
    

	/**
	 * Constructor.  Extract the part pertinent to the SAML Assertion
	 * @param token
	 */
	public SAMLToken(String token) {
		super(token);
		int sidx = token.indexOf(BEGINNING_TAG);;
		int eidx = 0;
		
		// When the start tag appears after index 0, keeps the text from it through the end of the
		// closing tag; otherwise the token passed to super stays whole.
		if (sidx > 0) {
			eidx = token.indexOf(ENDING_TAG) + ENDING_TAG.length(); 
			setToken(token.substring(sidx,  eidx));
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.web.ssoi.core.model.AuthToken#getToken()
	 */
	@Override
	public String getToken() {
		
		byte[] encodedBytes = Base64.getEncoder().encode(super.getToken().getBytes());
		
		return new String(encodedBytes);
	}

	
}
