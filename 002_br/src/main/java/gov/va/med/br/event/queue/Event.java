package gov.va.med.br.event.queue;

import java.util.Date;

/**
 * Base of the queued events. The queue stores an event by its class name and rebuilds it through
 * its no-arg constructor, then sets the values kept here: queue id, node, attempts so far and
 * creation date.
 */
public abstract class Event {

  private int id = 0;
  private int nodeId = 0;
  private int attempts = 0;
  private Date created = null;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setNodeId(int nodeId) {
    this.nodeId = nodeId;
  }

  public int getAttempts() {
    return attempts;
  }

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public void setCreated(Date created) {
    this.created = created;
  }
}
