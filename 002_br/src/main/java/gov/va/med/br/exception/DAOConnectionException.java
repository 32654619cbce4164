package gov.va.med.br.exception;

/**
 * No database connection could be had. A DAOException, so methods that declare DAOException
 * cover it.
 */
public class DAOConnectionException extends DAOException {

  public DAOConnectionException(String message) {
    super(message);
  }

  public DAOConnectionException(Exception e) {
    super(e);
  }

  public DAOConnectionException(String message, Exception e) {
    super(message, e);
  }
}
