/*
 * Hands out the next number from a per-type database sequence and creates that sequence on first
 * use. getNextUniqueId builds and checks the sequence name, takes a connection from DAOUtil and
 * passes the SELECT to internal_getNextUniqueId. That helper lets a SQLException escape so the
 * caller can read its vendor code. A missing-sequence code leads to CREATE SEQUENCE and one retry
 * on the same connection, while any other SQL failure becomes a KeyGenException.
 */
package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UniqueIdDAO 
{
	private static final Logger log = LogManager.getLogger(UniqueIdDAO.class);
	private static final String CLASS_NAME = "UniqueIdDAO";
	/**
	 * Oracle reports a reference to a missing sequence with this vendor error code (ORA-02289), H2
	 * with its unknown-column code. They are the only SQL errors that lead to the sequence being
	 * created automatically.
	 */
	private static final long ORACLE_SEQUENCE_DOES_NOT_EXIST = 2289L;
	private static final long H2_SEQUENCE_DOES_NOT_EXIST = 42122L;
	
	/**
	 * Returns the next value of the UNIQUE_ID_&lt;idType&gt;_SEQ sequence,
	 * creating the sequence first if it does not exist yet.
	 */
	public String getNextUniqueId(String idType) throws KeyGenException, DAOConnectionException
	{
		String func = CLASS_NAME+".getNextUniqueId";
		log.debug("entered");
		
		String nextId = "";
		// For idType "ORDER" the name is UNIQUE_ID_ORDER_SEQ and the query becomes SELECT
		// UNIQUE_ID_ORDER_SEQ.nextval FROM DUAL; a null idType gives UNIQUE_ID_null_SEQ, which
		// passes the check.
		String sequenceName = "UNIQUE_ID_" + idType + "_SEQ";
		// The sequence name is concatenated into SQL, so only plain identifier characters are allowed
		if (!sequenceName.matches("[A-Za-z0-9_$#]+"))
		{
			// The check runs before a connection is taken, so nothing needs closing here; an
			// idType such as "A-B" fails on the hyphen.
			throw new KeyGenException("Unable to get next value from sequence: \"" + sequenceName + "\"");
		}
		Connection conn = null;
		StringBuffer nextKeyQuery = new StringBuffer("SELECT ");
		nextKeyQuery.append(sequenceName);
		nextKeyQuery.append(".nextval FROM DUAL");
		try
		{
			conn = DAOUtil.getConnection();
			
			nextId = internal_getNextUniqueId(nextKeyQuery.toString(), conn);
		}
		catch (SQLException e)
		{
			// getErrorCode is the vendor code, not the SQLState, which is why it is compared with
			// the numeric constants.
			if (e.getErrorCode() == ORACLE_SEQUENCE_DOES_NOT_EXIST || e.getErrorCode() == H2_SEQUENCE_DOES_NOT_EXIST)
			{
				log.debug("The sequence {} was not found, creating it now.", sequenceName);

				Statement stmt = null;
				StringBuffer createSequenceSQL = new StringBuffer("CREATE SEQUENCE ");
				createSequenceSQL.append(sequenceName);
				createSequenceSQL.append(" START WITH 1 INCREMENT BY 1");
				try
				{
					stmt = conn.createStatement();
					// If CREATE itself fails, for example because the sequence exists by now, the
					// retry is skipped and the catch below throws a KeyGenException.
					stmt.execute(createSequenceSQL.toString());
					
					// A new sequence starts at 1, so the first id for a new type is "1"; this
					// second attempt is not retried again.
					nextId = internal_getNextUniqueId(nextKeyQuery.toString(), conn);
				} 
				catch (SQLException e2)
				{
					log.error("SQLException while trying to get next value from sequence {}", 
								new Object[] {sequenceName, e2});
					throw new KeyGenException("Unable to get next value from sequence: \"" + sequenceName + "\"");
				} 
				catch (KeyGenException e3)
				{
					log.error("KeyGenException while trying to get next value from sequence {}", 
							new Object[] {sequenceName, e3});
					throw new KeyGenException("Unable to get next value from sequence: \"" 
													+ sequenceName + "\", " + e3.getMessage());
				}
				finally
				{
					if (stmt != null)
					{
						try
						{
							stmt.close();
						}
						catch (SQLException e4)
						{
							log.warn("Unable to close statement" + e4.getMessage());
						}
					}
				}
			} 
			else
			{
				log.error("SQLException while trying to get next value from sequence {}", 
								new Object[] {sequenceName, e});
				throw new KeyGenException("Unable to get next value from sequence: \"" + sequenceName + "\"");
			}
		}
		finally
		{
			// A failed close is only logged, so an id already read is still returned.
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException e4)
				{
					log.warn("Unable to close connection" + e4.getMessage());
				}
			}
		}
		
		return nextId;
	}
	
	/**
	 * Runs the given sequence query and returns the first column of the first row.
	 */
	private String internal_getNextUniqueId(String query, Connection conn)
												throws KeyGenException, SQLException
	{
        // Only the statement and result set are closed here; the connection stays open so the
        // caller can create the sequence and query again on it.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        
        try
        {
            pstmt = conn.prepareStatement(query);

            rset = pstmt.executeQuery();

            if (rset == null)
            {
                throw new KeyGenException("Got a null ResultSet");
            }

            if (rset.next()) 
            {
                return rset.getString(1);
            }

            // An empty result is a KeyGenException rather than a SQLException, so it never reaches
            // the create-and-retry path.
            throw new KeyGenException("No results");
        }
        finally
        {
            DAOUtil.close(rset);
            DAOUtil.close(pstmt);
        }
	}
}
