/*
 * Reads clinic data from the clinics table. getClinics hands its query to populateResults, which
 * opens its own connection, turns each clinic row of one division into a CodeDTO (sorted by name)
 * and closes everything it opened. getKey instead works on a connection the caller supplies and
 * turns a clinic code into its clinic key.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClinicDAO {

	private static final Logger log = LogManager.getLogger(ClinicDAO.class);
	private final static String clinicsQuery = "SELECT * FROM clinics WHERE division_key = ? ORDER BY clinic_name";
	private final static String clinicKeyQuery = "SELECT clinic_key FROM clinics WHERE clinic_code = ?";
	
	public static CodeDTO[] getClinics(long divisionKey) throws DAOConnectionException, SQLException {
		return populateResults(clinicsQuery, divisionKey);
	}
	
	private static CodeDTO[] populateResults(String queryStr, long divisionKey) throws DAOConnectionException, SQLException
	{
	  // Starts as an empty array, so a null result set gives back zero clinics rather than null.
	  CodeDTO[] clinics = new CodeDTO[0];
	  ArrayList rows = new ArrayList();
	  
	  // The connection is opened before the try block, so a DAOConnectionException thrown here
	  // goes straight to the caller and nothing needs closing.
	  Connection conn = DBFactory.getDBConnection();
	  PreparedStatement pstmt = null;
	  ResultSet rset = null;

	  log.debug("query = {}", queryStr);
	  try
	  {
		  pstmt = conn.prepareStatement(queryStr);
		  pstmt.setLong(1, divisionKey);
	    rset = pstmt.executeQuery();
	    if (rset != null)
	    {
	      while (rset.next())
	      {
	        CodeDTO currentCode = new CodeDTO(rset.getLong("clinic_key"), rset.getString("clinic_code"), rset.getString("clinic_name"));
	        rows.add(currentCode);
	      }
	      log.debug("divisions count in result set: {}", Integer.valueOf(rows.size()));
	      clinics = (CodeDTO[])rows.toArray(new CodeDTO[0]);
	    }
	  }
	  catch (SQLException se)
	  {
	    log.error("SQLException running query: {}", queryStr, se);
	    // Callers get only a generic message; the query text and the original exception are
	    // written to the log above.
	    throw new SQLException("Error searching database");
	  }
	  finally
	  {
		DAOUtil.close(rset);
		DAOUtil.close(pstmt);
		DAOUtil.close(conn);
	  }
	  return clinics;
	}

	/**
	 * The caller owns conn and must close it; this method closes only its statement.
	 */
	public long getKey(String clinicCode, Connection conn) throws DAOClinicKeyRetrievalException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		long key = 0;

		try {
			pstmt = conn.prepareStatement(clinicKeyQuery);
			pstmt.setString(1, clinicCode);
			
			log.debug("ClinicDAO.getKey: About to run query -> {} (clinicCode = {})",clinicKeyQuery,clinicCode);
			rset = pstmt.executeQuery();

			// Only the first matching row is read. If no clinic has the code, an exception is
			// thrown instead of returning the initial 0.
			if (rset.next() ) {
			    key = rset.getLong("clinic_key");
			} else {
				throw new DAOClinicKeyRetrievalException("Unable to retrieve clinic key");
			}
			
		} catch(SQLException e) {
			throw new DAOClinicKeyRetrievalException("Error retrieving clinic_key", e);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch(SQLException e) {
					log.warn("ClinicDAO.getKey: Unable to close statement pstmt");
				}
			}
		}

		return key;
	}

	
}
