package gov.va.med.br.dao;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.TIUNoteDefinitionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instance-based data access for TIU note definitions. Each method gets its own connection from
 * DAOUtil and closes it in finally.
 */
public class SiteParameterDAO {
	// The Log4J logger for this class
	private static final Logger log = LogManager.getLogger( SiteParameterDAO.class );
	
	/**
	 * The view supplies the SERVICE_AREA_DESCRIPTION and audit columns that
	 * populateTIUNoteDefFromResultset reads.
	 */
	private static final String tiuNoteDefBaseQuery = "SELECT * FROM TIU_NOTE_DEFS_VIEW ";
	
		/** The SQL query for all TIU note definitions per an Institution. */
	private static final String tiuNoteDefInstitutionQuery =
		tiuNoteDefBaseQuery + " where INSTITUTION_KEY = ? ";
	
		/** The SQL query for all TIU note definitions per key. */
	private static final String tiuNoteDefKeyQuery =
		tiuNoteDefBaseQuery + " where TIU_NOTE_DEF_KEY = ? ";
	
		/** The SQL query for all TIU note definitions per an Institution and Service Area. */
	private static final String tiuNoteDefInstitutionAndAreaQuery =
		tiuNoteDefBaseQuery + " where INSTITUTION_KEY = ? AND SERVICE_AREA_DESCRIPTION = ? ";
		
	/** The SQL insert for the TIU note table. */
		private static final String tiuNoteDefInsert =
				"INSERT INTO TIU_NOTE_DEFS " +
						"( " +
						"TIU_NOTE_DEF_KEY, TIU_NOTE_NAME, TIU_NOTE_DEF_IEN, " +
						"INSTITUTION_KEY, SERVICE_AREA_KEY, CREATED_BY, " +
						"CREATED_DATE, MODIFIED_BY, MODIFIED_DATE " +
						") " +
						"VALUES " +
						"( " +
						"?,?,?,?,?,?,?,?,? " +
						")";
	
	/** The SQL update for the TIU note table. Updates only. */
	private static final String tiuNoteDefUpdate =
			"UPDATE TIU_NOTE_DEFS " +
				"SET " +
				"TIU_NOTE_NAME          = ?, " +
				"TIU_NOTE_DEF_IEN       = ?, " +
				"INSTITUTION_KEY        = ?, " +
				"SERVICE_AREA_KEY       = ?, " +
				"MODIFIED_BY            = ?, " +
				"MODIFIED_DATE          = ? " +
			"WHERE TIU_NOTE_DEF_KEY = ?";

	/**
	 * Get all TIU note defintions in an Institution.
	 *
	 * @param long 	   institutionKey
	 * @param UserDTO  user
	 *
	 * @return A TIUNoteDefinitionDTO array
	 *
	 * @throws DAORetrievalException
	 */
	public TIUNoteDefinitionDTO[] getAllTIUDefsByInstitution( long institutionKey,
		UserDTO user ) throws DAORetrievalException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TIUNoteDefinitionDTO[] tiuNoteDefinitionDTO = new TIUNoteDefinitionDTO[ 0 ];

		try	{
			// Get a connection to the database
			conn = DAOUtil.getConnection();

			// Prepare the statement for the institution
			pstmt = conn.prepareStatement( tiuNoteDefInstitutionQuery );
			pstmt.setLong( 1, institutionKey );

			// now log the query
			log.debug("Query = {}(institutionKey= {})" , tiuNoteDefInstitutionQuery , institutionKey );

			// Execute the query
			rset = pstmt.executeQuery();
			
			tiuNoteDefinitionDTO=populateTIUNoteDefFromResultset(rset);
		}
		catch ( Exception e )
		{
			// log it and pass it
			log.error("Error getting TIU note definitions" , e );

			// Every failure, unchecked ones included, reaches the caller as DAORetrievalException
			// with the original cause attached.
			throw new DAORetrievalException( "Unable to retrieve TIU note definitions " , e );
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( pstmt );
			DAOUtil.closeConnection( conn );
		}

		return tiuNoteDefinitionDTO;
	}
	
	/**
	 * Get a TIU note definition.
	 *
	 * @param long 	   tiuNoteDefKey
	 *
	 * @return A TIUNoteDefinitionDTO
	 *
	 * @throws DAORetrievalException
	 */
	public TIUNoteDefinitionDTO getTIUNoteDef( long tiuNoteDefKey ) throws DAORetrievalException {

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		TIUNoteDefinitionDTO tiuNoteDefinitionDTO = null;

		try {
			// Get a connection to the database.
			conn = DAOUtil.getConnection();

			// Prepare the statement for the note definition key
			pstmt = conn.prepareStatement( tiuNoteDefKeyQuery );
			pstmt.setLong( 1, tiuNoteDefKey );
			
			// now log the query
			log.debug("Query = {} (tiuNoteDefKey={})" , tiuNoteDefKeyQuery , tiuNoteDefKey );

			// Execute the query
			rset = pstmt.executeQuery();
			
			TIUNoteDefinitionDTO tiuNoteDefinitionDTOs[]=populateTIUNoteDefFromResultset(rset);
			// The helper never returns null, so only the length decides the result. One row is
			// returned, several rows are an error, and none gives null.
			if(tiuNoteDefinitionDTOs!=null && tiuNoteDefinitionDTOs.length==1) {
				tiuNoteDefinitionDTO=tiuNoteDefinitionDTOs[0];
			} else if(tiuNoteDefinitionDTOs!=null && tiuNoteDefinitionDTOs.length >1) {
				log.error("More than one TIU Note Def found with key: {}" , tiuNoteDefKey );
				// This exception is caught by the catch below and wrapped a second time.
				throw new DAORetrievalException("More than one TIU Note Def found with key: "+tiuNoteDefKey );
			} else {
				log.debug("No TIU Note Defs found for this key: = {}" , tiuNoteDefKey );
			}
		}
		catch ( Exception e )
		{
			// log it and pass it
			log.error("Error getting TIU Note Def"  , e );

			throw new DAORetrievalException( "Unable to retrieve TIU Note Def", e );
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( pstmt );
			DAOUtil.closeConnection( conn );
		}

		return tiuNoteDefinitionDTO;
	}
	
	/**
	 * Get the TIU note definitions of an institution and service area.
	 *
	 * @param long 	   institutionKey, String serviceArea
	 *
	 * @return A TIUNoteDefinitionDTO array
	 *
	 * @throws DAORetrievalException
	 */
	public TIUNoteDefinitionDTO[] getTIUNoteDefByInstitutionAndArea( long institutionKey, String serviceArea ) throws DAORetrievalException {

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		// This starts as null, unlike the other lookups, but the helper's array replaces it on
		// every successful path.
		TIUNoteDefinitionDTO[] tiuNoteDefinitionDTO = null;

		try {
			// Get a connection to the database.
			conn = DAOUtil.getConnection();

			// Prepare the statement for the institution and service area
			pstmt = conn.prepareStatement( tiuNoteDefInstitutionAndAreaQuery );
			pstmt.setLong( 1, institutionKey );
			pstmt.setString( 2, serviceArea );
			
			// now log the query
			log.debug("Query = {}(instititionKey={})(serviceArea={})" , tiuNoteDefInstitutionAndAreaQuery , institutionKey , serviceArea );

			// Execute the query
			rset = pstmt.executeQuery();
			
			tiuNoteDefinitionDTO=populateTIUNoteDefFromResultset(rset);
		}
		catch ( Exception e )
		{
			// log it and pass it
			log.error("Error getting TIU Note Def" , e );

			throw new DAORetrievalException( "Unable to retrieve TIU Note Def", e );
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( pstmt );
			DAOUtil.closeConnection( conn );
		}

		return tiuNoteDefinitionDTO;
	}

	/**
	 * The caller owns rset and closes it. This method only reads rows until none are left.
	 */
	private TIUNoteDefinitionDTO[] populateTIUNoteDefFromResultset( ResultSet rset ) throws SQLException {
		// The list which will hold the search results.
		ArrayList tiuNoteDefList = new ArrayList();
		TIUNoteDefinitionDTO[] tiuNoteDefinitionDTO = new TIUNoteDefinitionDTO[ 0 ];

		while ( rset.next() )
		{
			TIUNoteDefinitionDTO currentNoteDef = new TIUNoteDefinitionDTO();
			currentNoteDef.setTiuNoteDefKey(rset.getLong( "TIU_NOTE_DEF_KEY" ));
			currentNoteDef.setName(rset.getString( "TIU_NOTE_NAME" ));
			currentNoteDef.setTiuNoteIEN(rset.getString( "TIU_NOTE_DEF_IEN" ));

			// Each row triggers a separate institution lookup, with the key passed as a string.
			InstitutionDTO institutionDTO =
				InstitutionDAO.getInstitutionByKey( rset.getString( "INSTITUTION_KEY" ));
			currentNoteDef.setInstitutionDTO( institutionDTO );

			// Now set the note definitions Create/Modify information
			CreateModifyBO createModify = new CreateModifyBO(
				rset.getString( "created_by" ),
				new Date( rset.getTimestamp( "created_date" ).getTime() ),
				rset.getString( "modified_by" ),
				new Date( rset.getTimestamp( "modified_date" ).getTime() ) );

			currentNoteDef.setCreateModify( createModify );
			
			CodeDTO currentServiceArea = new CodeDTO();
			currentServiceArea.setKey( rset.getLong( "SERVICE_AREA_KEY" ) );
			currentServiceArea.setDescription( rset.getString( "SERVICE_AREA_DESCRIPTION" ) );				
			currentNoteDef.setServiceArea( currentServiceArea );
			
			// Now add the note definition the list
			tiuNoteDefList.add( currentNoteDef );
		}

		// Convert the list to an array.
		tiuNoteDefinitionDTO = ( TIUNoteDefinitionDTO[] )tiuNoteDefList.toArray( new TIUNoteDefinitionDTO[tiuNoteDefList.size()] );
		// Sorting uses the DTO's natural order, so TIUNoteDefinitionDTO must implement Comparable
		// or this throws ClassCastException.
		Arrays.sort( tiuNoteDefinitionDTO );

		// Return the sorted array of note definitions back to the caller.
		return tiuNoteDefinitionDTO;

	}

	/**
	 * Saves a single TIUNoteDefintionDTO and returns its key (the newly
	 * generated key if performing an insert).
	 *
	 * @param TIUNoteDefinitionDTO
	 *
	 * @return long
	 *
	 * @throws DAOUpdateException
	 */
	public long saveTIUNoteDef( TIUNoteDefinitionDTO tiuNoteDefinitionDTO, UserDTO userDTO)
		throws DAOUpdateException
	{
		// Configure the method name, and all prepared statements as null.
		final String func = "SiteParameterDAO.saveTIUNoteDef";

		Connection conn = null;
		PreparedStatement pstmt = null;

		long noteDefKey = 0;

		try
		{
			// Get a connection to the database.
			conn = DAOUtil.getConnection();
			
			// If the note def has a key, then it must have been saved previously.
			// Otherwise, an insert will be used on the record.
			noteDefKey = tiuNoteDefinitionDTO.getTiuNoteDefKey();
			// A key of zero or below means the definition has never been stored, so the insert
			// draws a key from TIU_NOTE_DEFS_SEQ.
			boolean isUpdate = noteDefKey > 0;
			
			// If the information is being updated, then apply that query
			if ( isUpdate )
			{
				pstmt = conn.prepareStatement ( tiuNoteDefUpdate );
				pstmt.setString( 1, tiuNoteDefinitionDTO.getName() );
				pstmt.setString( 2, tiuNoteDefinitionDTO.getTiuNoteIEN() );
				pstmt.setLong( 3, tiuNoteDefinitionDTO.getInstitutionDTO().getId() );
				pstmt.setLong( 4, tiuNoteDefinitionDTO.getServiceArea().getKey() );
				pstmt.setLong( 5, userDTO.getUserKey() );
				// An update sets only MODIFIED_BY and MODIFIED_DATE, so the CREATED columns keep
				// their first values.
				pstmt.setTimestamp( 6, new Timestamp( System.currentTimeMillis() ));
				pstmt.setLong( 7, noteDefKey );
			}
			else	// Otherwise the data should be inserted
			{
				// Get the new note def key from its sequence.
				noteDefKey = DAOUtil.getNextKey( conn, "TIU_NOTE_DEFS_SEQ" );
				
				pstmt = conn.prepareStatement ( tiuNoteDefInsert );
				pstmt.setLong( 1, noteDefKey );
				pstmt.setString( 2, tiuNoteDefinitionDTO.getName() );
				pstmt.setString( 3, tiuNoteDefinitionDTO.getTiuNoteIEN() );
				pstmt.setLong( 4, tiuNoteDefinitionDTO.getInstitutionDTO().getId() );
				pstmt.setLong( 5, tiuNoteDefinitionDTO.getServiceArea().getKey() );
				pstmt.setLong( 6, userDTO.getUserKey() );
				// Created and modified are set from the same user, but the clock is read
				// separately for each, so the two timestamps can differ slightly.
				pstmt.setTimestamp( 7, new Timestamp( System.currentTimeMillis() ));
				pstmt.setLong( 8, userDTO.getUserKey() );
				pstmt.setTimestamp( 9, new Timestamp( System.currentTimeMillis() ));
			}
	
			// Attempt to update the statement with the new information
			pstmt.executeUpdate();
			
			log.debug("TIU Note Def record saved with key: {}" , noteDefKey );
		}
		catch ( DAOConnectionException e )
		{
			log.error("Unable to save TIU Note Def: {}" , noteDefKey , e );
			throw new DAOUpdateException( "Unable to save TIU Note Def", e );
		}
		catch ( SQLException e )
		{
			log.error("Unable to save TIU Note Def: {}" , noteDefKey , e );
			throw new DAOUpdateException( "Unable to save TIU Note Def", e );
		}
		catch ( KeyGenException e )
		{
			log.error("Unable to save TIU Note Def because we could not generate a key.");
			throw new DAOUpdateException( "Unable to generate a key with which to save TIU Note Def", e );
		}
		finally
		{
			// Close the statements and connection
			DAOUtil.closeStatement( pstmt );
			DAOUtil.closeConnection( conn );
		}

		// This returns the new sequence key on insert, or the unchanged key on update.
		return noteDefKey;
	}
}
