package gov.va.med.br.auditing;

/**
 * An audit entry could not be written.
 */
public class AuditTrailException extends Exception {

  public AuditTrailException(String message) {
    super(message);
  }

  public AuditTrailException(String message, Throwable cause) {
    super(message, cause);
  }
}
