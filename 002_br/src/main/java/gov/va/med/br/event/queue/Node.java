package gov.va.med.br.event.queue;

/**
 * A node (server) registered with the event queue.
 */
public class Node {

  private int id = 0;
  private String nodeName = "";

  public void setId(int id) {
    this.id = id;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }
}
