package gov.va.med.br.exception;

/**
 * VIST annual review records could not be read or saved. Carries the underlying exception as
 * its cause.
 */
public class VistAnnualReviewDAOException extends Exception {

  public VistAnnualReviewDAOException(String message, Exception e) {
    super(message, e);
  }
}
