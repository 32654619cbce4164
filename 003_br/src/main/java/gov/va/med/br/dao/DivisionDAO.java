/*
 * Reads division rows from the relational database. getDivisions runs a fixed query ordered by
 * DIVISION_NAME and maps every row to a CodeDTO. That path opens its own connection from DBFactory
 * and closes it. getKey instead runs on a connection supplied by the caller and leaves that
 * connection open.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains Data Access Object methods to retrieve information from
 * the database about divisions.
 * 
 */
public class DivisionDAO {

	private static final Logger log = LogManager.getLogger(DivisionDAO.class);

	private static final String divisionsQuery = "SELECT * FROM divisions ORDER BY DIVISION_NAME";
	private static final String divisionKeyQuery = "SELECT division_key FROM divisions WHERE division_key = ?";

	public static CodeDTO[] getDivisions() throws DAOConnectionException, SQLException {

		return populateResults(divisionsQuery);

	}

	/**
	 * Each row becomes CodeDTO(division_key, division_code, division_name), with both strings
	 * passed through Util.nullToEmpty. No rows gives a zero-length array, not null.
	 */
	private static CodeDTO[] populateResults(String queryStr) throws DAOConnectionException, SQLException {

		CodeDTO[] divisions = new CodeDTO[0];
		ArrayList rows = new ArrayList();

		Connection conn = DBFactory.getDBConnection();
		Statement stmt = null;
		ResultSet rset = null;

		log.debug("query = {}", queryStr);

		try {

			stmt = conn.createStatement();
			rset = stmt.executeQuery(queryStr);

			if (rset != null) {
				while (rset.next()) {
					CodeDTO currentCode = new CodeDTO(rset.getLong("division_key"), Util.nullToEmpty(rset.getString("division_code")),
							Util.nullToEmpty(rset.getString("division_name")));
					rows.add(currentCode);
				}
				log.debug("divisions count in result set: {}", rows.size());
				divisions = (CodeDTO[]) (CodeDTO[]) rows.toArray(new CodeDTO[0]);
			}

		} catch (SQLException se) {
			// The caller receives only a generic message; the failing query and the original
			// exception appear only in the log.
			log.error("SQLException running query: {}", queryStr, se);
			throw new SQLException("Error searching database");
		} catch (Exception e) {
			throw e;
		} finally {
			// Result set, statement and connection are closed in the reverse of the order they
			// were opened.
			DAOUtil.close(rset);
			DAOUtil.close(stmt);
			DAOUtil.close(conn);
		}

		return divisions;
	}
	
	/**
	 * Works as an existence check: for divisionKey 42 it returns 42 when a matching row exists. It
	 * throws DAODivisionKeyRetrievalException when no row matches or when SQL fails.
	 */
	public long getKey(long divisionKey, Connection conn) throws DAODivisionKeyRetrievalException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		long key = 0;
		
		try {
			pstmt = conn.prepareStatement(DivisionDAO.divisionKeyQuery);
			pstmt.setLong(1, divisionKey);						

			log.debug("DivisionDAO.getKey: About to run query -> {} (divisionKey = {})",
					DivisionDAO.divisionKeyQuery, divisionKey);

			rset = pstmt.executeQuery();

			if (rset.next()) {
				key = rset.getLong("division_key");
			} else {
				throw new DAODivisionKeyRetrievalException("Unable to retrieve division key");				
			}		
		} catch (SQLException e) {
			throw new DAODivisionKeyRetrievalException("Error retrieving division_key", e);
		} finally {
			
			// Only the statement is closed here; a close failure is just warned, so the returned
			// key or the thrown exception is unaffected.
			if (pstmt != null) {
				try { pstmt.close(); } catch (SQLException e) { 
					log.warn("DivisionDAO.getKey: Unable to close statement pstmt");
				}
			}
			
		}
		
		return key;
	}
}
