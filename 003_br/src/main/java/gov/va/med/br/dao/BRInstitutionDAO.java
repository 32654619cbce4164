package gov.va.med.br.dao;

import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Description: DAO to administer institution data access   
 */
public class BRInstitutionDAO extends AbstractBaseDAO {

	/**
	 * Shared by all the static methods below; none of them keeps any other state between calls.
	 */
	private static final Logger log = LogManager.getLogger(BRInstitutionDAO.class);
	
	/**
	 * Keys of the map built by getBRInstitutionMap; callers look up its three collections by these
	 * exact strings.
	 */
	public static final String ACTIVE_DISTINCT_INST = "ACTIVE_DISTINCT";
	public static final String ALL_BR_INST          = "ALL";
	public static final String ACTIVE_BR_INST       = "ACTIVE";
	
	// queries
	private static final String institutionQuery          = "SELECT * FROM BR_INSTITUTION_VIEW ";
	/**
	 * Reads only INSTITUTION_CODE, the one column populateInstitutionResults uses. DISTINCT folds
	 * BR institutions that share a code into one row.
	 */
	private static final String distinctSDSInstitutionQuery  = "SELECT DISTINCT INSTITUTION_CODE FROM BR_INSTITUTION_VIEW ";
    /**
     * This clause and the next already open the WHERE, so any further condition must be joined
     * with "AND ". A row with a null DESCRIPTION matches neither clause, because SQL compares null
     * as unknown.
     */
    private static final String whereNotOtherClause          = "WHERE DESCRIPTION NOT IN ('OTHER') ";
    private static final String whereOnlyOtherClause         = "WHERE DESCRIPTION IN ('OTHER') ";
	/**
	 * Ends with an open quote; the caller must append the key and a closing quote. The key is
	 * compared as a string literal.
	 */
	private static final String whereKeyMatch                = "WHERE BR_INSTITUTION_KEY = '";
	/**
	 * Carries no keyword of its own. Callers prefix "WHERE " when no clause is present yet, or
	 * "AND " after whereNotOtherClause or whereOnlyOtherClause.
	 */
	private static final String whereActiveOnly              = "ACTIVE_YN = 'Y' ";
	/**
	 * Must be appended last, after every WHERE condition.
	 */
	private static final String orderByNameClause            = "ORDER BY NAME, DESCRIPTION ";
	/**
	 * Parameter order is key, institution code, service area key, active flag.
	 */
	private static final String brInstitutionInsert	= "INSERT INTO BR_INSTITUTION ( " + 
                                          		"BR_INSTITUTION_KEY" +
                                          	    ", INSTITUTION_CODE" +
	                                            ", SERVICE_AREA_KEY" +
	                                            ", ACTIVE_YN ) VALUES ( ?,?,?,?)";

	/**
	 * Here the key is the last parameter (4), while the insert takes it first. Keep setters in
	 * save aligned with each statement.
	 */
	private static final String brInstitutionUpdate = "UPDATE BR_INSTITUTION SET " +
                                                     "INSTITUTION_CODE"  + "       = ?, "+
													 "SERVICE_AREA_KEY"  + "       = ?, "+
													 "ACTIVE_YN"         + "                = ?  "+
													 "WHERE BR_INSTITUTION_KEY" + "   = ?";
	
	
    /**
     * The single parameter is the BR institution key. COUNT without GROUP BY returns one row,
     * holding 0 when no active staff match.
     */
    private static final String brInstitutionActiveStaffCount =
		  "SELECT COUNT( STAFF_KEY ) AS NUMBER_OF_ACTIVE_STAFF " +
          "FROM STAFF_INSTITUTION_VIEW " +
          "WHERE ACTIVE_YN = 'Y' AND BR_INSTITUTION_KEY = ?";

/**
 * 
 * Description: counts the active staff of an institution and stores the number in the DTO  
 * @param thisInstitution the institution to count the active staff for
 * @throws SQLException, DAOConnectionException 
 */
	
public static void countBRInstitutionActiveStaff( BRInstitutionDTO thisInstitution ) throws SQLException, DAOConnectionException {
    /*
     * get a connection
     */
    Connection conn = AbstractBaseDAO.getConnection( );
    PreparedStatement pstmt = null;
    ResultSet rset = null;	    	
    /*
     * run a query to fill some DTO properties
     */
    String queryStr =
		        "SELECT COUNT( STAFF_KEY ) AS NUMBER_OF_ACTIVE_STAFF " +
                "FROM STAFF_INSTITUTION_VIEW " +
                "WHERE ACTIVE_YN = 'Y' AND BR_INSTITUTION_KEY = ?"; 
    // queryStr is used only in log messages, while the constant is what gets prepared. The two
    // texts must change together.
    log.debug( "query = {}", queryStr );
    try {
            pstmt = conn.prepareStatement( brInstitutionActiveStaffCount ); 			  
            pstmt.setLong( 1, thisInstitution.getKey() );	
    
            rset = pstmt.executeQuery(  );
    
            if ( rset != null ) {
                // COUNT without GROUP BY yields exactly one row, so this first next() lands on it.
                rset.next();
                thisInstitution.setNumberOfActiveStaff( rset.getLong( "NUMBER_OF_ACTIVE_STAFF" ) );

            } //end if
    
    } catch ( SQLException se ) {
    	log.error( "SQLException running query: {}", queryStr, se );
    	// The cause is logged above but not chained; callers only see this generic message.
    	throw new SQLException( "Error searching database" );
    } catch ( Exception e ) {
	log.error( "Exception running query: {}", queryStr, e );
    	// The rethrow compiles against the declared throws clause because only SQLException and
    	// DAOConnectionException can reach here as checked exceptions.
    	throw e;
    } finally {
        /*
         * close up
         */
        DAOUtil.closeResultSet( rset );
        DAOUtil.closeStatement( pstmt );
        DAOUtil.closeConnection( conn );
    } //end try


} //end countBRInstitutionActiveStaff

/**
 * 
 * Description: Retrieves all BR Institutions, ordered by name and description 
 * @param activeInstitutionsOnly whether to return only active institutions
 * @return BRInstitutionDTO []
 * @throws DAOConnectionException, SQLException 
 */
	public static BRInstitutionDTO[] getAllBRInstitutions( boolean activeInstitutionsOnly ) throws DAOConnectionException, SQLException {
		
		// With activeInstitutionsOnly this builds "SELECT * FROM BR_INSTITUTION_VIEW WHERE
		// ACTIVE_YN = 'Y' ORDER BY NAME, DESCRIPTION ". Each fragment ends in a space so the parts
		// stay separated.
		StringBuffer query = new StringBuffer( institutionQuery );
		if ( activeInstitutionsOnly ) { query.append( "WHERE " ).append( whereActiveOnly ); }
		query.append( orderByNameClause );
		return populateResults( query.toString( ) );
		
	} //end getAllBRInstitutions
	
	/**
	 * 
	 * Description: Builds a map holding all BR Institutions, the active ones and the distinct active institutions 
	 * @return Map of collections keyed by ALL_BR_INST, ACTIVE_BR_INST and ACTIVE_DISTINCT_INST
	 * @throws SQLException, DAOConnectionException 
	 */
	public static Map<String,Collection> getBRInstitutionMap( ) throws SQLException, DAOConnectionException {
	
		// the map returned is a collection of all the usual suspects:
		Map<String,Collection> institutionMap = new HashMap<String, Collection>(  );
		// ALL and ACTIVE are lists that keep the query's name order. ACTIVE_DISTINCT is a HashSet:
		// it has no order, and it drops entries that InstitutionDTO's equals treats as duplicates.
		institutionMap.put( ALL_BR_INST,       new ArrayList<BRInstitutionDTO>(  ) );
		institutionMap.put( ACTIVE_BR_INST,    new ArrayList<BRInstitutionDTO>(  ) );
		institutionMap.put( ACTIVE_DISTINCT_INST, new HashSet<InstitutionDTO>(  ) );
		
		StringBuffer query = new StringBuffer( institutionQuery );
		
		// No WHERE clause: every row is read, and the active split is done in Java below.
		query.append( orderByNameClause );
		// get connection
		Connection conn = AbstractBaseDAO.getConnection( );
		Statement stmt = null;
		ResultSet rset = null;	    	
	    
		log.debug( "query = {}", query);
	    try {
	            stmt = conn.createStatement( );
	    
	            rset = stmt.executeQuery( query.toString( ) );
	    
	            if ( rset != null ) {
	                while ( rset.next( ) ) {
	        	    // create a brinstitution object
	                	CodeDTO serviceAreaDTO = new CodeDTO( );
	        		serviceAreaDTO.setKey( rset.getLong("SERVICE_AREA_KEY" ) );
	        		serviceAreaDTO.setDescription( rset.getString( "DESCRIPTION" ) );
	        	    // Each row makes a further InstitutionDAO.getInstitutionByKey call, with
	        	    // INSTITUTION_CODE passed as the key.
	        	    BRInstitutionDTO brInstitution = new BRInstitutionDTO( 
	        			rset.getLong( "BR_INSTITUTION_KEY" ), 
	        			serviceAreaDTO, 
	        			InstitutionDAO.getInstitutionByKey( rset.getString( "INSTITUTION_CODE" ) ), 
	        			rset.getString( "ACTIVE_YN" ).charAt( 0 ) );
	        	    // The concatenated argument is built even when debug logging is off.
	        	    log.debug( "brInstitution: {} | {}", brInstitution.getKey( ), brInstitution.getServiceArea().getDescription() + "|" + brInstitution.getInstitution().getName()  );	    	    
	                	// add to the ALL list
	        	    ((Collection)institutionMap.get( ALL_BR_INST ) ).add( brInstitution );
	                	// if the active is here, then add to the ACTIVE and ACTIVE DISTINCT list
	        	    if ( brInstitution.getActiveString().equals( "YES" ) ) {
	        		((Collection) institutionMap.get( ACTIVE_DISTINCT_INST ) ).add( brInstitution.getInstitution() );
	        		((Collection) institutionMap.get( ACTIVE_BR_INST ) ).add( brInstitution );
	        	    } //end if
	                }/* end while*/
		    } //end if
	    
	    } catch ( SQLException se ) {
	    	log.error( "SQLException running query: {}", query, se );
	    	throw new SQLException( "Error searching database" );
	    } catch ( Exception e ) {
		    log.error( "Exception running query: {}", query, e );
	    	throw e;
	    } finally {
	        /*
	         * close up
	         */
	        DAOUtil.closeResultSet( rset );
	        DAOUtil.closeStatement( stmt );
	        DAOUtil.closeConnection( conn );
	    } //end try

				
		return institutionMap;
		
	} // end getBRInstitutionMap



	/**
	 * 
	 * Description: Returns a distinct collection of the institutions. 
	 * @param activeInstitutionsOnly whether to return only active institutions
	 * @return InstitutionDTO array
	 * @throws SQLException, DAOConnectionException 
	 */
		public static InstitutionDTO[] getAllBRDistinctInstitutions( boolean activeInstitutionsOnly ) throws DAOConnectionException, SQLException {
			
			StringBuffer query = new StringBuffer( distinctSDSInstitutionQuery );
			// No ORDER BY, so the array follows whatever order the database returns the distinct
			// codes in.
			if ( activeInstitutionsOnly ) { query.append( "WHERE " ).append( whereActiveOnly ); }
			return populateInstitutionResults( query.toString( ) );
	
		} //end getAllBRDistinctInstitutions

		
/**
 * 
 * Description: Retrieves all instances that are not classified as 'OTHER'  BR Institions 
 * @param activeInstitutionsOnly whether to return only active institutions
 * @return BRInstitutionDTO array
 * @throws SQLException, DAOConnectionException 
 */

	public static BRInstitutionDTO[] getBRInstitutions( boolean activeInstitutionsOnly ) throws DAOConnectionException, SQLException {
		
		// whereNotOtherClause already opens the WHERE, hence "AND ". Active only gives "... WHERE
		// DESCRIPTION NOT IN ('OTHER') AND ACTIVE_YN = 'Y' ORDER BY NAME, DESCRIPTION ".
		StringBuffer query = new StringBuffer( institutionQuery + whereNotOtherClause );
		  if ( activeInstitutionsOnly ) { query.append( "AND " ).append( whereActiveOnly ); }
		query.append( orderByNameClause );
		return populateResults( query.toString( ) );
		
	} //end getBRInstitutions

	/**
	 * 
	 * Description: Retrieves all instances that are classified as 'OTHER'  BR Institions 
	 * @param activeInstitutionsOnly whether to return only active institutions
	 * @return BRInstitutionDTO array
	 * @throws SQLException, DAOConnectionException 
	 */
	
	public static BRInstitutionDTO[] getOtherBRInstitutions( boolean activeInstitutionsOnly ) throws DAOConnectionException, SQLException {
		
		// Same shape as getBRInstitutions, but limited to DESCRIPTION 'OTHER'.
		StringBuffer query = new StringBuffer( institutionQuery + whereOnlyOtherClause );
		  if ( activeInstitutionsOnly ) { query.append( "AND " ).append( whereActiveOnly ); }
		query.append( orderByNameClause );
		return populateResults( query.toString( ) );
			
	} //end getOtherBRInstitutions
	

/**
 * 
 * Description: Returns a single BRInstitution object for a key 
 * @param key the BR institution key
 * @param userDTO the current user
 * @return BRInstitutionDTO object
 * @throws SQLException 
 * @throws DAOConnectionException 
 */

	public static BRInstitutionDTO getBRInstitution( long key, UserDTO userDTO ) throws DAOConnectionException, SQLException {
        /*
         * get the query
         */
        BRInstitutionDTO[] institutionResults = populateResults( BRInstitutionDAO.institutionQuery + BRInstitutionDAO.whereKeyMatch + key + "' " );
        /*
         * and if there's more than one answer, return the first
         */
        BRInstitutionDTO matchingInstitution = null; 
        // For key 42 the query ends "WHERE BR_INSTITUTION_KEY = '42' ". populateResults returns an
        // empty array on no match, so this test is what makes the method return null.
        if ( institutionResults != null && ( institutionResults.length > 0 ) ) {
            // Only the first row is used. Counting its active staff opens a second connection.
            matchingInstitution = institutionResults[ 0 ];
            /*
             * now, get the number of active users to populate the numberOfActiveStaff property of our DTO
             */
            countBRInstitutionActiveStaff( matchingInstitution );
        } //end if
				
		return matchingInstitution;
		
	} //end getBRInstitution( key)

	
/**
 * 
 * Description: Inserts or updates a BR Institution in the BR_INSTITUTION table 
 * @param brInstitution the institution to save
 * @param userDTO the current user
 * @return long key of the saved record
 * @throws DAOUpdateException, DAOConnectionException 
 */

	public static long save( BRInstitutionDTO brInstitution
			               , UserDTO userDTO ) throws DAOUpdateException, DAOConnectionException {
		
		PreparedStatement pstmt = null;
		Connection conn = AbstractBaseDAO.getConnection( );
		long primaryKey = 0;
		try {
			// A key above 0 means update. A key of 0 or less means insert under a new sequence
			// key.
			boolean isUpdate = (brInstitution.getKey() > 0);
			
			if ( isUpdate ) {
				primaryKey = brInstitution.getKey();
		        /*
		         * update database
		         */
				pstmt = conn.prepareStatement(brInstitutionUpdate); 
				// INSTITUTION_CODE is written from the institution's numeric id.
				pstmt.setLong( 1, brInstitution.getInstitution().getId() );
				pstmt.setLong( 2, brInstitution.getServiceArea().getKey() );
				// Appending "" turns the active char into a one-character string, e.g. 'Y' becomes
				// "Y".
				pstmt.setString( 3, brInstitution.getActiveYN() + "" );
	            pstmt.setLong( 4, primaryKey );
			} else {
				// The key is taken from BR_INSTITUTION_SEQ before the insert. A failure here
				// surfaces as the KeyGenException handled below.
				primaryKey = DAOUtil.getNextKey( conn, "BR_INSTITUTION_SEQ" );
		        /*
		         * insert entry into database
		         */
				pstmt = conn.prepareStatement(brInstitutionInsert); 
				pstmt.setLong( 1, primaryKey );
				pstmt.setLong( 2, brInstitution.getInstitution().getId() );
				pstmt.setLong( 3, brInstitution.getServiceArea().getKey() );
				pstmt.setString( 4, brInstitution.getActiveYN() + "" );
			} //end if
			pstmt.executeUpdate();
			
			log.debug( "BR Institution record saved with key: {}", primaryKey );
			
		} catch ( SQLException e ) {
			// primaryKey is still 0 here if the failure came before a key was assigned.
			log.error( "Unable to save BR Institution: {}", primaryKey, e );
			throw new DAOUpdateException( "Unable to save BR Institution", e );
		} catch ( KeyGenException e ) {
			// could not generate a key
			log.error( "Unable to save record because we could not generate a key." );
			throw new DAOUpdateException( "Unable to generate a key with which to save BR Institution", e );
		} finally {
			// Unlike the readers, there is no ResultSet to close; the connection is opened and
			// closed within this call.
			DAOUtil.closeStatement( pstmt );
			DAOUtil.closeConnection( conn );
		} //end try
		
		return primaryKey;
		
	} //end save

	
	/**
	 * 
	 * Description: Populate BR Institution array
	 * @param queryStr
	 * @return BRInstitutionDTO array
	 * @throws SQLException, DAOConnectionException 
	 */
	private static BRInstitutionDTO[] populateResults( String queryStr ) throws SQLException, DAOConnectionException {
		
		// Starts as an empty array, so a query with no rows returns length 0, never null.
		BRInstitutionDTO brInstitutions[] = new BRInstitutionDTO[0];
	    ArrayList<BRInstitutionDTO> rows = new ArrayList<BRInstitutionDTO>(  );
	
	    // get connection
	    Connection conn = AbstractBaseDAO.getConnection( );
	    Statement stmt = null;
	    ResultSet rset = null;	    	
	    
		log.debug( "query = {}", queryStr );
	    try {
	            stmt = conn.createStatement( );
	    
	            rset = stmt.executeQuery( queryStr );
	    
	            if ( rset != null ) {
	                while ( rset.next( ) ) {
	        	    // create a brinstitution object
	                	CodeDTO serviceAreaDTO = new CodeDTO( );
	        		serviceAreaDTO.setKey( rset.getLong("SERVICE_AREA_KEY" ) );
	        		serviceAreaDTO.setDescription( rset.getString( "DESCRIPTION" ) );
	        	    BRInstitutionDTO brInstitution = new BRInstitutionDTO( 
	        			rset.getLong( "BR_INSTITUTION_KEY" ), 
	        			serviceAreaDTO, 
	        			InstitutionDAO.getInstitutionByKey( rset.getString( "INSTITUTION_CODE" ) ), 
	        			rset.getString( "ACTIVE_YN" ).charAt( 0 ) );
	        	    // As in getBRInstitutionMap, the concatenated argument is built even when
	        	    // debug is off.
	        	    log.debug( "brInstitution: {} | {}", brInstitution.getKey( ), brInstitution.getServiceArea().getDescription() + "|" + brInstitution.getInstitution().getName()  );	    	    
	        	    rows.add( brInstitution );
	                }/* end while*/
	                
	                log.debug( "brInstitution count in result set: {}", rows.size( ) );
	                // The array keeps the ORDER BY of the query text.
	                brInstitutions = rows.toArray( new BRInstitutionDTO [0] );
		    } //end if
	    
	    } catch ( SQLException se ) {
	    	log.error( "SQLException running query: {}", queryStr, se );
	    	throw new SQLException( "Error searching database" );
	    } catch ( Exception e ) {
		    log.error( "Exception running query: {}", queryStr, e );
	    	throw e;
	    } finally {
	        /*
	         * close up
	         */
	        DAOUtil.closeResultSet( rset );
	        DAOUtil.closeStatement( stmt );
	        DAOUtil.closeConnection( conn );
	    } //end try
	
		return brInstitutions;
		
	} //end populateResults
/**
 * 
 * Description: populate result set with distinct pepresentation of Institutions
 * @param queryStr
 * @return InstitutionDTO set 
 * @throws DAOConnectionException, SQLException 
 */
	
	private static InstitutionDTO[] populateInstitutionResults( String queryStr ) throws DAOConnectionException, SQLException {
		
		// Starts empty, so no rows gives a zero-length array rather than null.
		InstitutionDTO institutions[] = new InstitutionDTO[0];
	    ArrayList<InstitutionDTO> rows = new ArrayList<InstitutionDTO>(  );
	
	    // get connection
	    Connection conn = AbstractBaseDAO.getConnection( );
	    Statement stmt = null;
	    ResultSet rset = null;	    	
	    
	    try {
	            stmt = conn.createStatement( );
	    
	            rset = stmt.executeQuery( queryStr );
	    
	            if ( rset != null ) {
	                while ( rset.next( ) ) {
	        	    // create an institution object
	                	InstitutionDTO institution =  InstitutionDAO.getInstitutionByKey( rset.getString( "INSTITUTION_CODE" ) );
	        	    log.debug( "Institution: {} | {}", institution.getKeyString( ), institution.getDisplayText( )  );	    	    
	        	    rows.add( institution );
	                }/* end while*/
	                
	                log.debug( "brInstitution count in result set: {}", rows.size( ) );
	                institutions = rows.toArray( new InstitutionDTO [0] );
		    } //end if
	    
	    } catch ( SQLException se ) {
	    	log.error( "SQLException running query: {}", queryStr, se );
	    	throw new SQLException( "Error searching database" );
	    } catch ( Exception e ) {
		    log.error( "Exception running query: {}", queryStr, e );
	    	throw e;
	    } finally {
	        /*
	         * close up
	         */
	        DAOUtil.closeResultSet( rset );
	        DAOUtil.closeStatement( stmt );
	        DAOUtil.closeConnection( conn );
	    } //end try
	
		return institutions;
		
	} //end populateInstitutionResults	

} //end BRInstitutionDAO
