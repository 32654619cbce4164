package gov.va.med.br.exception;

/**
 * The patient index (MPI) or wait list data could not be read. Carries the underlying
 * exception as its cause.
 */
public class MPIDAOException extends Exception {

  public MPIDAOException(String message, Exception e) {
    super(message, e);
  }
}
