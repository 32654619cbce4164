package gov.va.med.br.exception;

/**
 * Letters could not be read or saved. Carries the underlying
 * exception as its cause.
 */
public class LetterDAOException extends Exception {
  public LetterDAOException(String message, Exception e) {
    super(message, e);
  }
}
