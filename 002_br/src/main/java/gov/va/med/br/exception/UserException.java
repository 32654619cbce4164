package gov.va.med.br.exception;

/**
 * A condition the user can correct (for example a search that returns too many records); its
 * message is meant for the user.
 */
public class UserException extends Exception {

  public UserException(String message) {
    super(message);
  }
}
