package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the template lookup on a given connection. The overload without a connection
 * wraps it in its own open and close.
 */
public abstract class BaseTemplatedDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(BaseTemplatedDAO.class);
	
	/**
	 * Gets an empty DTO of the generic type.
	 * 
	 * @param requester		the requesting user
	 * @return				an empty dto of the generic type of the DAO extending this one.
 	 * @throws DAORetrievalException		if a database error occurs
	 */
	public abstract BaseDTO getTemplate(UserDTO requester, Connection conn) throws DAORetrievalException;
	
	/**
	 * Gets an empty DTO of the generic type.
	 * 
	 * @param requester		the requesting user
	 * @return				an empty dto of the generic type of the DAO extending this one.
 	 * @throws DAORetrievalException		if a database error occurs
 	 * @throws DAOConnectionException		if unable to connect to database
	 */
	public BaseDTO getTemplate(UserDTO requester) throws DAORetrievalException, DAOConnectionException {
		// Null until getConnection succeeds, so the finally block only closes a connection that
		// was opened.
		Connection conn = null;
		try {
			conn = getConnection();
			return getTemplate(requester, conn);
		} finally {
			try {
				if(conn != null) conn.close();
			} catch (SQLException sqlEx) {
				// A failed close is logged and does not replace the template or the query
				// exception.
				log.warn("BaseDatedDAO.getTemplate: Unable to close database connection.");
			}
		}
	}
	
}
