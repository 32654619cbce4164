package gov.va.med.web.ssoi.core.exception;

/**
 * Thrown when the login configuration cannot be loaded, or when the STS request that depends on
 * it fails.
 */
public class LoginConfigurationException extends Exception {

	public LoginConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
