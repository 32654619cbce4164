package gov.va.med.br.event.queue;

/**
 * Settings of the event queue: how long queued events and audit records are kept, how often the
 * queue is checked and how many attempts an event gets.
 */
public class QueueConfig {

  private int eventAuditRetention = 0;
  private int eventCheckFrequency = 0;
  private int eventQueueRetention = 0;
  private int maximumAttempts = 0;

  public void setEventAuditRetention(int eventAuditRetention) {
    this.eventAuditRetention = eventAuditRetention;
  }

  public void setEventCheckFrequency(int eventCheckFrequency) {
    this.eventCheckFrequency = eventCheckFrequency;
  }

  public void setEventQueueRetention(int eventQueueRetention) {
    this.eventQueueRetention = eventQueueRetention;
  }

  public void setMaximumAttempts(int maximumAttempts) {
    this.maximumAttempts = maximumAttempts;
  }
}
