package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each query comes in two forms. Subclasses implement the form that takes a caller's connection
 * and leave it open. The form without one opens its own connection and always closes it.
 */
public abstract class BaseDatedDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(BaseDatedDAO.class);
	
	/**
	 * Gets the most recent record (event) of the given type.
	 * 
	 * @param parentKey		the key of the record tied to this event (for example: foreign key)
	 * @param requester		the requesting user
	 * @return				the most recent record found
	 * @throws DAORetrievalException		if a database error occurs
	 */
	public abstract BaseDTO getLatest(long parentKey, UserDTO requester, Connection conn) throws DAORetrievalException;

	/**
	 * Gets the most recent record (event) of the given type.
	 * 
	 * @param parentKey		the key of the record tied to this event (for example: foreign key)
	 * @param requester		the requesting user
	 * @return				the most recent record found
	 * @throws DAORetrievalException		if a database error occurs
	 * @throws DAOConnectionException
	 */
	public BaseDTO getLatest(long parentKey, UserDTO requester) throws DAORetrievalException, DAOConnectionException {
		// Starts as null so the finally block can tell that getConnection failed and skip the
		// close.
		Connection conn = null;
		try {
			conn = getConnection();
			// The finally block closes the connection after this value is computed, so the
			// returned records must not need the connection to stay open.
			return getLatest(parentKey, requester, conn);
		} finally {
			try {
				if(conn != null) conn.close();
			} catch (SQLException sqlEx) {
				// A failed close is only logged, so it never replaces the returned records or an
				// exception from the query.
				log.warn("BaseDatedDAO.getLatest: Unable to close database connection.");
			}
		}
	}
	
	/**
	 * Gets records (events) of the given type within the date range of the two given parameters.
	 * 
	 * @param parentKey		the key of the record tied to this event (for example: foreign key)
	 * @param startDate		the date record (event) must have been enterred after
	 * @param endDate		the date record (event) must have been enterred before
	 * @param requester		the requesting user
	 * @return				an array of records conforming to the range specified
	 * @throws DAORetrievalException
	 */
	public abstract BaseDTO[] getByDateRange(long parentKey, Date startDate, Date endDate, UserDTO requester, Connection conn) throws DAORetrievalException;
	
	/**
	 * Gets records (events) of the given type within the date range of the two given parameters.
	 * 
	 * @param parentKey		the key of the record tied to this event (for example: foreign key)
	 * @param startDate		the date record (event) must have been enterred after
	 * @param endDate		the date record (event) must have been enterred before
	 * @param requester		the requesting user
	 * @return				an array of records conforming to the range specified
	 * @throws DAORetrievalException
	 * @throws DAOConnectionException
	 */
	public BaseDTO[] getByDateRange(long parentKey, Date startDate, Date endDate, UserDTO requester) throws DAORetrievalException, DAOConnectionException {
		// Same open, delegate and close steps as getLatest. The range rules are left to the
		// subclass.
		Connection conn = null;
		try {
			conn = getConnection();
			return getByDateRange(parentKey, startDate, endDate, requester, conn);
		} finally {
			try {
				if(conn != null) conn.close();
			} catch (SQLException sqlEx) {
				log.warn("BaseDatedDAO.getByDateRange: Unable to close database connection.");
			}
		}
	}

	
	
}
