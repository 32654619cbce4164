package gov.va.med.br.exception;

/**
 * Valid codes, service areas or agency types could not be read. Carries the underlying
 * exception as its cause.
 */
public class CodeDAOException extends Exception {
  public CodeDAOException(String message, Exception e) {
    super(message, e);
  }
}
