package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers only. Every close method logs and swallows SQLException, so cleanup in a finally
 * block never replaces the exception already in flight.
 */
public class DAOUtil
{
    /** log4j Logger for logging messages. */
    private static final Logger log = LogManager.getLogger(DAOUtil.class);
    
    private static final String UNABLE_TO_GET_NEXT_KEY = "Unable to get next key from the following sequence: ";
    
    private static SimpleDateFormat oracleDefaultDateFormatter =
            new SimpleDateFormat("dd-MMM-yyyy");
    
    /**
     * Method used by the DAO to retrieve a database connection.
     *  
     * @returns database connection
     * @throws DAOConnectionException thrown if a database connection cannot be obtained.
     */
    public static Connection getConnection() throws DAOConnectionException
    {
        try
        {
            Connection conn = DBFactory.getDBConnection();
            // This throw happens inside the try, so the catch below logs it and wraps it again
            // like any other failure.
            if ( conn == null )
                throw new DAOConnectionException( "Connection was null." );
            return conn;
        }
        catch (Exception e)
        {
            log.error("Unable to get a database connection.", e);
            throw new DAOConnectionException("Unable to get a connection to the database.", e);
        }
    }
    
    /**
     * Method used by DAO objects to retrieve a new unique key value from the given sequence name
     * @param conn database connection.
     * @param sequenceName the name of the sequence to retrieve next value from.
     * @return next value in sequence.
     * @throws KeyGenException thrown if next value in sequence cannot be obtained.
     */
    public static long getNextKey( Connection conn, String sequenceName ) throws KeyGenException
    {
        Statement stmt = null;
        ResultSet rset = null;
        
        // The sequence name is concatenated into the SQL, not bound, because a sequence name
        // cannot be a bind parameter. It must be a plain identifier such as
        // "clinical_assessments_seq".
        StringBuffer nextKeyQuery = new StringBuffer();
        nextKeyQuery.append( "SELECT " );
        nextKeyQuery.append( sequenceName );
        nextKeyQuery.append( ".nextval " );
        // DUAL has exactly one row, so the query returns exactly one next value.
        nextKeyQuery.append( "FROM DUAL" );
        
        try
        {
            stmt = conn.createStatement();
            rset = stmt.executeQuery( nextKeyQuery.toString() );
            
            // An empty result is reported as KeyGenException rather than returned as 0.
            if (!rset.next())
            {
                throw new KeyGenException( UNABLE_TO_GET_NEXT_KEY + sequenceName );
            }
            
            return rset.getLong(1);
        }
        catch (SQLException e)
        {
            log.error("Exception while trying to get key from {}: {}", sequenceName, e.getMessage(), e);
            throw new KeyGenException( UNABLE_TO_GET_NEXT_KEY + sequenceName );
        }
        finally
        {
            // The finally block runs after the return value has been read, so closing the result
            // set does not affect the key returned.
            closeResultSet(rset);
            closeStatement(stmt);
        }
    }
    
    /**
     * Utility method that will log the column names for a database 
     * result set.  This will be helpful in determining the query
     * and column names for output.
     * @param rset database result set.
     * @throws SQLException thrown if any errors occur while retrieving meta data information
     * from the result set.
     */
    public static void logRsetColumnNames( ResultSet rset ) throws SQLException
    {
        ResultSetMetaData rsetMeta = rset.getMetaData();
        
        int rsetCols = rsetMeta.getColumnCount();
        
        log.debug("DAOUtil.logRsetColumnNames -> Number of columns in result set: {}", rsetCols);
        // The loop counts from 0, but ResultSetMetaData columns are numbered from 1, hence i + 1.
        for( int i = 0; i < rsetCols; i++ )
        {
            log.debug("DAOUtil.logRsetColumnNames -> Column ({}) name: {}.{}", (i + 1), rsetMeta.getTableName(i + 1), rsetMeta.getColumnName( i + 1 ));
        }
    }
    
    /**
     * Returns a reference to a SimpleDateFormatter that can be used for formatting 
     * date output in the format "dd-MMM-yyyy" which represents the default output/input
     * format for Oracle dates using queries.
     * @return reference to a SimpleDateFormatter object.
     */
    public static SimpleDateFormat getOracleDefaultDateFormatter()
    {
        return (SimpleDateFormat) oracleDefaultDateFormatter.clone();
    }
    
    /**
     * Sets a date parameter on a prepared statement.  This is just an implementation of the
     * prepStmt.setDate method but handles checking for null and creating an appropriate JDBC
     * java.sql.Date object.  Can be used throughout DAO classes for consistency as well.
     * @param pstmt prepared statement object.
     * @param column index of the column position.
     * @param dateValue date parameter value.
     * @throws SQLException 
     */
    public static void setPreparedStatementDateParameter( PreparedStatement pstmt,
                                                          int column,
                                                          java.util.Date dateValue ) throws SQLException
    {
        // A null date becomes SQL NULL of type DATE instead of a NullPointerException from
        // getTime.
        if ( dateValue == null)
        {
            pstmt.setNull( column, java.sql.Types.DATE );
        }
        else
        {
            pstmt.setDate( column, new java.sql.Date( dateValue.getTime() ) );
        }
    }
    
    /**
     * Sets a Long type parameter on a prepared statement.  This is just an implementation of the
     * prepStmt.setLong method but handles checking for null so that the wrapper class Long can be used
     * instead of just long.  Can be used throughout DAO classes for consistency as well.
     * @param pstmt prepared statement object.
     * @param column index of the column position.
     * @param longValue value to set or null.
     * @throws SQLException 
     */
    public static void setPreparedStatementLongValue( PreparedStatement pstmt,
                                                       int column,
                                                       Long longValue ) throws SQLException
    {
        // A null Long is bound as NUMERIC NULL. Passing it straight to setLong would fail on
        // unboxing.
        if (longValue == null)
        {
            pstmt.setNull( column, java.sql.Types.NUMERIC );
        }
        else
        {
            pstmt.setLong( column, longValue );
        }
    }
    
    /**
     * Close a database result set.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.ResultSet.close() but will trap any exceptions
     * that will occur in the close method.
     * @param rset resultset to close.
     */
    public static void close( ResultSet rset )
    {
        // These close overloads pick their target by the argument's static type; a
        // PreparedStatement goes to close(Statement). A bare close(null) does not compile, because
        // the three overloads are ambiguous.
        closeResultSet( rset );
    }
    
    /**
     * Close a database statement.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.Statement.close() but will trap any exceptions
     * that will occur in the close method.
     * @param stmt statement to close.
     */
    public static void close( Statement stmt )
    {
        closeStatement( stmt );
    }

    /**
     * Close a database connection.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.Connection.close() but will trap any exceptions
     * that will occur in the close method.
     * @param conn connection to close.
     */
    public static void close( Connection conn )
    {
        closeConnection( conn );
    }
    
    
    /**
     * Close a database result set.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.ResultSet.close() but will trap any exceptions
     * that will occur in the close method.
     * @param rset resultset to close.
     */
    public static void closeResultSet( ResultSet rset )
    {
        // Null is accepted, so a finally block can call this even when the result set was never
        // created.
        if( rset != null )
        {
            try
            {
                rset.close();
            }
            catch ( SQLException e )
            {
                log.error( "Error closing resultset", e );
            }
        }
    }
    
    /**
     * Close a database statement.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.Statement.close() but will trap any exceptions
     * that will occur in the close method.
     * @param stmt statement to close.
     */
    public static void closeStatement( Statement stmt )
    {
        if( stmt != null )
        {
            try
            {
                stmt.close();
            }
            catch ( SQLException e )
            {
                log.error( "Error closing statement", e );
            }
        }
    }

    /**
     * Close a database connection.  This object <b>must</b> be closed
     * when done in order to prevent database cursor leaks. This method
     * is a wrapper for java.sql.Connection.close() but will trap any exceptions
     * that will occur in the close method.
     * @param conn connection to close.
     */
    public static void closeConnection( Connection conn )
    {
        if( conn != null )
        {
            try
            {
                // A failed close is only logged; the caller never sees the SQLException.
                conn.close();
            }
            catch ( SQLException e )
            {
                log.error( "Error closing connection", e );
            }
        }
    }
}
