package gov.va.med.br.dao;

/**
 * A new key could not be taken from a database sequence.
 */
public class KeyGenException extends Exception {

  private static final long serialVersionUID = 1L;

  public KeyGenException(String message) {
    super(message);
  }
}
