/*
 * Walks one event through EventQueueDAO. A node is added and found by name, and its id is read
 * straight from EVENT_NODES. An event is then queued under that id, updated, audited and removed.
 * TestEvent is public and has an implicit no-argument constructor, so the queue can rebuild it by
 * class name when events are read back.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.event.queue.Audit;
import gov.va.med.br.event.queue.Event;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The event queue: nodes, events of a node (added, re-attempted, removed), the configuration and
 * the audit.
 */
class EventQueueDAOTest {

  /** An event as the queue re-creates it: by class name, through a no-argument constructor. */
  public static class TestEvent extends Event {
  }

  @Test
  void eventsOfANodeAreQueuedAttemptedAuditedAndRemoved() throws Exception {
    EventQueueDAO dao = new EventQueueDAO();
    assertNotNull(dao.getConfiguration());
    // The nodes are counted first so that the check after addNode compares by difference, whatever
    // nodes already exist.
    int nodes = dao.getNodes().size();
    dao.addNode("G-TEST-NODE");
    assertEquals(nodes + 1, dao.getNodes().size());
    assertNotNull(dao.getNode("G-TEST-NODE"));
    int nodeId = Integer.parseInt(TestDatabase.column(
        "SELECT ID FROM EVENT_NODES WHERE NODE_NAME = ?", "G-TEST-NODE"));

    dao.addEvent(new TestEvent(), nodeId);
    List<Event> events = dao.getEvents("G-TEST-NODE");
    assertEquals(1, events.size());
    Event event = events.get(0);
    assertTrue(event instanceof TestEvent);
    // After one updateEvent the event reads back with an attempt count of 1.
    dao.updateEvent(event);
    assertEquals(1, dao.getEvents("G-TEST-NODE").get(0).getAttempts());
    // getAllEvents covers every node, so the event is matched by id.
    assertTrue(dao.getAllEvents().stream().anyMatch(e -> e.getId() == event.getId()));

    dao.addEventAudit(new Audit(nodeId, TestEvent.class.getName(), 1, new Date(), "processed"));
    assertEquals("processed", TestDatabase.column(
        "SELECT DETAILS FROM EVENT_AUDIT WHERE NODE_ID = ?", nodeId));
    // Removing the only queued event leaves the node with an empty list.
    dao.removeEvent(event);
    assertEquals(0, dao.getEvents("G-TEST-NODE").size());
  }
}
