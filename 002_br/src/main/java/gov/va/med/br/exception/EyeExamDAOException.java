package gov.va.med.br.exception;

/**
 * Eye exams could not be read or saved. Carries the underlying
 * exception as its cause.
 */
public class EyeExamDAOException extends Exception {
  public EyeExamDAOException(String message, Exception e) {
    super(message, e);
  }
}
