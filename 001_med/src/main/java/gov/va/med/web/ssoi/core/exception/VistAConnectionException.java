package gov.va.med.web.ssoi.core.exception;

/**
 * Thrown when VistA cannot be reached for a signed-on user.
 */
public class VistAConnectionException extends Exception {

	public VistAConnectionException(String message) {
		super(message);
	}

	public VistAConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
