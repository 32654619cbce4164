package gov.va.med.br.exception;

/**
 * Patient data could not be read or written. Carries the underlying exception as its cause.
 */
public class PatientDAOException extends Exception {

  public PatientDAOException(String message, Exception e) {
    super(message, e);
  }
}
