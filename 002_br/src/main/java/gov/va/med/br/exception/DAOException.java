package gov.va.med.br.exception;

/**
 * Root of the DAO exceptions: retrieval, update, removal and connection failures all extend it,
 * so catching it covers them.
 */
public class DAOException extends Exception {

  public DAOException(String message) {
    super(message);
  }

  public DAOException(Exception e) {
    super(e);
  }

  public DAOException(String message, Exception e) {
    super(message, e);
  }
}
