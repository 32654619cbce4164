package gov.va.med.br.exception;

/**
 * Staff security data (such as preferences) could not be read or saved. Carries the underlying
 * exception as its cause.
 */
public class SecurityDAOException extends Exception {
  public SecurityDAOException(String message, Exception e) {
    super(message, e);
  }
}
