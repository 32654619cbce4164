package gov.va.med.br.event.queue;

import java.util.Date;

/**
 * One audit record of the event queue: which node handled which event class, after how many
 * attempts, when, and details (such as an error).
 */
public class Audit {

  private final int nodeId;
  private final String eventClass;
  private final int attempts;
  private final Date created;
  private final String details;

  public Audit(int nodeId, String eventClass, int attempts, Date created, String details) {
    this.nodeId = nodeId;
    this.eventClass = eventClass;
    this.attempts = attempts;
    this.created = created;
    this.details = details;
  }

  public int getNodeId() {
    return nodeId;
  }

  public String getEventClass() {
    return eventClass;
  }

  public int getAttempts() {
    return attempts;
  }

  public Date getCreated() {
    return created;
  }

  public String getDetails() {
    return details;
  }
}
