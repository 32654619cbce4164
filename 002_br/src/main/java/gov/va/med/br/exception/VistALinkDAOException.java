package gov.va.med.br.exception;

/**
 * A VistALink call failed. Carries the underlying exception as its cause.
 */
public class VistALinkDAOException extends Exception {

  public VistALinkDAOException(String message, Exception e) {
    super(message, e);
  }
}
