package gov.va.med.web.ssoi.core.exception;

/**
 * Thrown when a SAML token cannot be requested from the STS.
 */
public class SAMLException extends Exception {

	public SAMLException(String message) {
		super(message);
	}

	public SAMLException(Throwable cause) {
		super(cause);
	}
}
