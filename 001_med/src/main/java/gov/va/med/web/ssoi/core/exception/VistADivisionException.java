package gov.va.med.web.ssoi.core.exception;

/**
 * Thrown when VistA refuses the division chosen for a user.
 */
public class VistADivisionException extends Exception {

	public VistADivisionException(String message) {
		super(message);
	}
}
