package gov.va.med.br.dao;

import gov.va.med.br.event.queue.Audit;
import gov.va.med.br.event.queue.Event;
import gov.va.med.br.event.queue.EventException;
import gov.va.med.br.event.queue.Node;
import gov.va.med.br.event.queue.QueueConfig;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class functions as the Data Access Object specifically for the purpose
 * of interactions with the Event Queue System.
 * 
 */
public class EventQueueDAO {

	private static final Logger log = LogManager.getLogger(EventQueueDAO.class);

	/** Sql for retrieving events **/
	private static final String GET_EVENTS = "SELECT EQ.ID, EQ.NODE_ID, EQ.EVENT_CLASS, EQ.ATTEMPTS, EQ.CREATED FROM EVENT_QUEUE EQ";

	/** Sql for retrieving events **/
	private static final String GET_NODE_EVENTS = "SELECT EQ.ID, EQ.NODE_ID, EQ.EVENT_CLASS, EQ.ATTEMPTS, EQ.CREATED FROM EVENT_QUEUE EQ INNER JOIN EVENT_NODES EN ON EQ.NODE_ID = EN.ID  WHERE EN.NODE_NAME = ?";

	/** SQL for creating events **/
	private static final String ADD_EVENT = "INSERT INTO EVENT_QUEUE (ID, NODE_ID,EVENT_CLASS,ATTEMPTS,CREATED) VALUES (DEFAULT,?,?,0,CURRENT_TIMESTAMP)";

	/** Sql for updating the attempts on an event **/
	private static final String UPDATE_EVENT = "UPDATE EVENT_QUEUE SET ATTEMPTS=? WHERE ID=?";

	/** Sql for removing events **/
	private static final String REMOVE_EVENT = "DELETE FROM EVENT_QUEUE WHERE ID=?";

	/** Sql for adding nodes **/
	private static final String ADD_NODE = "INSERT INTO EVENT_NODES (ID, NODE_NAME) VALUES (DEFAULT,?)";

	/** Sql for retrieving nodes **/
	private static final String GET_NODES = "SELECT ID, NODE_NAME FROM EVENT_NODES";

	/** Sql for retrieving nodes **/
	private static final String GET_NODE = "SELECT ID, NODE_NAME FROM EVENT_NODES WHERE NODE_NAME=?";

	/** Sql for retrieving configuration **/
	private static final String GET_CONFIGURATION = "SELECT EVENT_AUDIT_RETENTION, EVENT_CHECK_FREQUENCY, EVENT_QUEUE_RETENTION, MAXIMUM_ATTEMPTS FROM EVENT_CONFIGURATION";

	/** Sql for adding audits **/
	private static final String ADD_EVENT_AUDIT = "INSERT INTO EVENT_AUDIT "
			+ "(NODE_ID,EVENT_CLASS,ATTEMPTS,CREATED,DETAILS,AUDITED)" + " VALUES (?,?,?,?,?,CURRENT_TIMESTAMP)";

	/**
	 * Maximum length of audit detail block.
	 */
	private static final int MAX_AUDIT_DETAIL = 4000;

	/**
	 * Adds a particular event object to the event queue.
	 * 
	 * @param event
	 *            Event
	 * @param nodeID
	 *            int
	 * @throws EventException
	 */
	public void addEvent(Event event, int nodeID) throws EventException {
		// declarations
		Connection conn = null;
		PreparedStatement pstmt = null;

		// obtain a connection
		try {
			// Each method takes its own connection and closes it in its finally block, so separate
			// calls never share a transaction.
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [node_id={}, event_class='{}']", ADD_EVENT, nodeID,
					event.getClass().getName());
		}

		// do the work
		try {
			pstmt = conn.prepareStatement(ADD_EVENT);
			pstmt.setInt(1, nodeID);
			// Only the fully qualified class name is stored, not any other event state.
			// getAllEvents and getEvents rebuild the event from this name through its no-argument
			// constructor, so every Event class needs an accessible one. Attempts start at 0 and
			// CREATED is the database's current time.
			pstmt.setString(2, event.getClass().getName());

			pstmt.executeUpdate();

		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	}

	/**
	 * Adds an audit entry to the configured database.
	 * 
	 * @param audit
	 *            Audit
	 * @throws EventException
	 */
	public void addEventAudit(Audit audit) throws EventException {
		// declarations
		Connection conn = null;
		PreparedStatement pstmt = null;

		// maximum length for the audit detail field
		int maxLength = ((audit.getDetails() != null && audit.getDetails().length() < MAX_AUDIT_DETAIL) ? audit
				.getDetails().length() : MAX_AUDIT_DETAIL);

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			// getCreated() must not be null. It is dereferenced here when debug is on, and always
			// when the timestamp is bound.
			log.debug("Event Queue: sql [{}] params [node_id={}, event_class='{}',attempts={},created='{}',details='{}']",
					ADD_EVENT_AUDIT, audit.getNodeId(), audit.getEventClass(), audit.getAttempts(),
					audit.getCreated().getTime(), audit.getDetails());
		}

		// do the work
		try {
			pstmt = conn.prepareStatement(ADD_EVENT_AUDIT);
			pstmt.setInt(1, audit.getNodeId());
			pstmt.setString(2, audit.getEventClass());
			pstmt.setInt(3, audit.getAttempts());
			// Converted to Timestamp so the time of day is kept in the CREATED column.
			pstmt.setTimestamp(4, new Timestamp(audit.getCreated().getTime()));
			pstmt.setString(5, (audit.getDetails() != null ? audit.getDetails().substring(0, maxLength) : ""));

			pstmt.executeUpdate();
		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	}

	/**
	 * Adds a particular node to the event queue database
	 * 
	 * @param nodeName
	 *            String
	 * @throws EventException
	 */
	public void addNode(String nodeName) throws EventException {
		// declarations
		Connection conn = null;
		PreparedStatement pstmt = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [node_name='{}']", ADD_NODE, nodeName);
		}

		// do the work
		try {
			// disable auto commit
			conn.setAutoCommit(false);
			// statement
			pstmt = conn.prepareStatement(ADD_NODE);
			// set the parameters
			pstmt.setString(1, nodeName);
			// do it
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// commit
			try {
				conn.commit();
			} catch (SQLException e) {
				log.error(e);
			}

			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

	}

	/**
	 * Returns all events in the queue.
	 * 
	 * @return List<Event>
	 * @throws EventException
	 */
	public List<Event> getAllEvents() throws EventException {
		// declarations
		List<Event> lst = new ArrayList<Event>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}]", GET_EVENTS);
		}

		try {
			// prepare statement
			pstmt = conn
					.prepareStatement("SELECT EQ.ID, EQ.NODE_ID, EQ.EVENT_CLASS, EQ.ATTEMPTS, EQ.CREATED FROM EVENT_QUEUE EQ ORDER BY CREATED, NODE_ID");
			// execute query
			rset = pstmt.executeQuery();
			if (rset != null) {
				// recreate events loop
				while (rset.next()) {
					// instantiate class and cast
					Class<?> cls = Class.forName(rset.getString("EVENT_CLASS"));
					// Any reflection failure while rebuilding an event, such as an unknown class
					// name, a missing constructor or a throwing constructor, is logged and
					// rethrown as EventException. The list built so far is discarded.
					Event obj = (Event) cls.getDeclaredConstructor().newInstance();
					// set properties on event
					obj.setAttempts(rset.getInt("ATTEMPTS"));
					obj.setCreated(rset.getTimestamp("CREATED"));
					obj.setNodeId(rset.getInt("NODE_ID"));
					obj.setId(rset.getInt("ID"));
					// add to list
					lst.add(obj);
				}
			}

		} catch (ClassNotFoundException e) {
			log.error(e);
			throw new EventException(e);
		} catch (SQLException e) {
			log.error(e);
			throw new EventException(e);
		} catch (InstantiationException e) {
			log.error(e);
			throw new EventException(e);
		} catch (IllegalAccessException e) {
			log.error(e);
			throw new EventException(e);
		} catch (IllegalArgumentException e) {
			log.error(e);
			throw new EventException(e);
		} catch (InvocationTargetException e) {
			log.error(e);
			throw new EventException(e);
		} catch (NoSuchMethodException e) {
			log.error(e);
			throw new EventException(e);
		} catch (SecurityException e) {
			log.error(e);
			throw new EventException(e);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		// return list
		return lst;
	}

	/**
	 * Returns the general configuration class
	 * 
	 * @return QueueConfig
	 * @throws EventException
	 */
	public QueueConfig getConfiguration() throws EventException {
		// declarations
		QueueConfig qc = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}]", GET_CONFIGURATION);
		}

		try {
			// statement
			pstmt = conn.prepareStatement(GET_CONFIGURATION);
			// execute statement
			rset = pstmt.executeQuery();
			if (rset != null) {
				// Only the first configuration row is read. With no rows the method returns null,
				// so callers must handle a missing configuration.
				if (rset.next()) {
					qc = new QueueConfig();
					qc.setEventAuditRetention(rset.getInt("EVENT_AUDIT_RETENTION"));
					qc.setEventCheckFrequency(rset.getInt("EVENT_CHECK_FREQUENCY"));
					qc.setEventQueueRetention(rset.getInt("EVENT_QUEUE_RETENTION"));
					qc.setMaximumAttempts(rset.getInt("MAXIMUM_ATTEMPTS"));
				}
			}
		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
		return qc;
	}

	/**
	 * Returns a list of events - based on node
	 * 
	 * @param nodeName
	 *            String
	 * @return List<Event>
	 * @throws EventException
	 */
	public List<Event> getEvents(String nodeName) throws EventException {
		// declarations
		List<Event> lst = new ArrayList<Event>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [node_name='{}']", GET_NODE_EVENTS, nodeName);
		}

		try {
			// prepare statement
			pstmt = conn
					.prepareStatement("SELECT EQ.ID, EQ.NODE_ID, EQ.EVENT_CLASS, EQ.ATTEMPTS, EQ.CREATED FROM EVENT_QUEUE EQ INNER JOIN EVENT_NODES EN ON EQ.NODE_ID = EN.ID  WHERE EN.NODE_NAME = ? ORDER BY CREATED");
			// set the parameter
			pstmt.setString(1, nodeName);
			// execute query
			rset = pstmt.executeQuery();
			if (rset != null) {
				// recreate events loop
				while (rset.next()) {
					// instantiate class and cast
					Class<?> cls = Class.forName(rset.getString("EVENT_CLASS"));
					Event obj = (Event) cls.getDeclaredConstructor().newInstance();
					// set properties on event
					obj.setAttempts(rset.getInt("ATTEMPTS"));
					obj.setCreated(rset.getTimestamp("CREATED"));
					obj.setNodeId(rset.getInt("NODE_ID"));
					// ID is the key that removeEvent and updateEvent use, so events taken from
					// here can be removed or updated.
					obj.setId(rset.getInt("ID"));
					// add to list
					lst.add(obj);
				}
			}

		} catch (ClassNotFoundException e) {
			log.error(e);
			throw new EventException(e);
		} catch (SQLException e) {
			log.error(e);
			throw new EventException(e);
		} catch (InstantiationException e) {
			log.error(e);
			throw new EventException(e);
		} catch (IllegalAccessException e) {
			log.error(e);
			throw new EventException(e);
		} catch (IllegalArgumentException e) {
			log.error(e);
			throw new EventException(e);
		} catch (InvocationTargetException e) {
			log.error(e);
			throw new EventException(e);
		} catch (NoSuchMethodException e) {
			log.error(e);
			throw new EventException(e);
		} catch (SecurityException e) {
			log.error(e);
			throw new EventException(e);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		// return list
		return lst;
	}

	/**
	 * Returns a specific node from the database
	 * 
	 * @param nodeName
	 *            String
	 * @return Node
	 * @throws EventException
	 */
	public Node getNode(String nodeName) throws EventException {
		// declarations
		Node n = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [node_name='{}']", GET_NODE, nodeName);
		}

		try {
			// prepare statement
			pstmt = conn.prepareStatement(GET_NODE);
			// set parameter
			pstmt.setString(1, nodeName);
			// execute
			rset = pstmt.executeQuery();
			if (rset != null) {
				// get result
				if (rset.next()) {
					n = new Node();
					n.setId(rset.getInt("ID"));
					n.setNodeName(rset.getString("NODE_NAME"));
				}
			}

		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		// return the node
		return n;
	}

	/**
	 * Returns a list of Node objects
	 * 
	 * @return List<Node>
	 * @throws EventException
	 */
	public List<Node> getNodes() throws EventException {
		// declarations
		List<Node> lst = new ArrayList<Node>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}]", GET_NODES);
		}

		try {
			// prepare statement
			pstmt = conn.prepareStatement(GET_NODES);
			// execute query
			rs = pstmt.executeQuery();
			if (rs != null) {
				// recreate objects
				while (rs.next()) {
					Node n = new Node();
					n.setId(rs.getInt("ID"));
					n.setNodeName(rs.getString("NODE_NAME"));
					lst.add(n);
				}
			}

		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		// return list
		return lst;
	}

	/**
	 * Removes a particular event from the event queue.
	 * 
	 * @param event
	 *            Event
	 * @throws EventException
	 */
	public void removeEvent(Event event) throws EventException {
		// declarations
		Connection conn = null;
		PreparedStatement pstmt = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [id={}]", REMOVE_EVENT, event.getId());
		}

		// do the work
		try {
			pstmt = conn.prepareStatement(REMOVE_EVENT);
			// Deletes by id alone. If no row matches, nothing happens and no error is raised.
			pstmt.setInt(1, event.getId());
			pstmt.execute();
		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	}

	/**
	 * Updates an event by incrementing its attempts.
	 * 
	 * @param event
	 *            Event
	 * @throws EventException
	 */
	public void updateEvent(Event event) throws EventException {
		// declarations
		Connection conn = null;
		PreparedStatement pstmt = null;

		// obtain a connection
		try {
			conn = DBFactory.getDBConnection();
		} catch (DAOConnectionException e) {
			throw new EventException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Event Queue: sql [{}] params [attempts={}, id={}]", UPDATE_EVENT, event.getAttempts() + 1,
					event.getId());
		}

		// do the work
		try {
			pstmt = conn.prepareStatement(UPDATE_EVENT);
			// The row gets the object's attempts plus one, but the object itself is not changed.
			// For example, attempts 2 writes 3. Calling again with the same object writes 3 again,
			// not 4.
			pstmt.setInt(1, event.getAttempts() + 1);
			pstmt.setInt(2, event.getId());
			// execute the statement
			pstmt.execute();
		} catch (SQLException se) {
			log.error(se);
			throw new EventException(se);
		} finally {
			// cleanup
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	}

}
