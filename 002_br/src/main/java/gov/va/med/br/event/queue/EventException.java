package gov.va.med.br.event.queue;

/**
 * An event queue operation failed; the cause says why (database, or rebuilding a stored event).
 */
public class EventException extends Exception {

  public EventException(Exception cause) {
    super(cause);
  }
}
