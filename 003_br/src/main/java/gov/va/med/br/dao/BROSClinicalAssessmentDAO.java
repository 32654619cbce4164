package gov.va.med.br.dao;

import gov.va.med.br.dto.BROSClinicalAssessmentDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO for reading and saving BROS clinical assessments.
 * @see 	BaseDAO
 */


public class BROSClinicalAssessmentDAO extends BaseDAO {
	private static final String className = "BROSClinicalAssessmentDAO";
	private static final Logger log = LogManager.getLogger( BROSClinicalAssessmentDAO.class );

	/**
	 * populateSingleDTO reads columns by name, so every column it reads must stay in this list and
	 * in selectAllRecords.
	 */
	private static final String selectSingleRecord = 
		"SELECT " +
			"bros_clinical_assessment_key, " +
			"patient_key, " +
			"institution_key, " +
			"addl_background_information, " +
			"cult_safe_other_preferences, " +
			"patient_goals, " +
			"provision_of_care, " +
			"created_by, " +
			"created_date " +
		"FROM bros_clinical_assessment " +
		"WHERE bros_clinical_assessment_key = ?";
	/**
	 * Filters by patient_key, not assessment key, and has no ORDER BY.
	 */
	private static final String selectAllRecords = 
		"SELECT " +
			"bros_clinical_assessment_key, " +
			"patient_key, " +
			"institution_key, " +
			"addl_background_information, " +
			"cult_safe_other_preferences, " +
			"patient_goals, " +
			"provision_of_care, " +
			"created_by, " +
			"created_date " +
		"FROM bros_clinical_assessment " +
		"WHERE patient_key = ?";
	private static final String multipleRecordsSpecifiedByKey = 
		" AND bros_clinical_assessment_key IN ";
	private static final String onlyTheLatestRecord = 
		" AND created_date = ( " +
			"SELECT MAX(start_date_time) " +
			"FROM bros_clinical_assessment " +
			"WHERE bros_clinical_assessment_key = ? )";
	private static final String onlyTheRecodrsInTheDateRange = 
		" AND start_date_time >= ? AND end_date_time <= ?";
	/**
	 * Nine columns but eight parameters. created_date comes from the database's SYSDATE, and
	 * parameter 8 is the creating user's key.
	 */
	private static final String insertAssessment = 
		"INSERT INTO bros_clinical_assessment ( " +
			"bros_clinical_assessment_key, " +
			"patient_key, " +
			"institution_key, " +
			"addl_background_information, " +
			"cult_safe_other_preferences, " +
			"patient_goals, " +
			"provision_of_care, " +
			"created_by, " +
			"created_date " +
		") VALUES ( " +
			"?,?,?,?,?,?,?,?,SYSDATE " +
		")";

	// the creator and creation date are kept on update
	private static final String updateAssessment = 
		"UPDATE bros_clinical_assessment SET " +
			"patient_key                    = ?, " +
			"institution_key                = ?, " +
			"addl_background_information    = ?, " +
			"cult_safe_other_preferences    = ?, " +
			"patient_goals                  = ?, " +
			"provision_of_care              = ? " +
		"WHERE bros_clinical_assessment_key = ?";


	
	/**
	 * get a connection.  
	 * @return java.sql.Connection
	 * @throws DAOConnectionException     
	 */
	@Override
	public Connection getConnection() throws DAOConnectionException {
        // Only this method supplies a connection. The others use the caller's connection and never
        // close it.
        return DAOUtil.getConnection( );
	}
	
	/***
	 * getAll.  Returns an array of all BROSClinicalAssessmentDTOs for a given patient.
	 * @param patient key, user getting the assessments, and a Connection
	 * @return array of BROSClinicalAssessmentDTOs
	 * @throws DAORetrievalException         
	 */
	@Override
	public BaseDTO[] getAll( long patientKey, UserDTO user, Connection conn ) throws DAORetrievalException {
		String  func = "BROSClinicalAssessmentDAO.getAll";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Raw list; the cast on return holds because toArray is given a BROSClinicalAssessmentDTO
		// array of the exact size. Three rows fill a length-3 array, and none gives length 0,
		// never null.
		ArrayList assessments = new ArrayList( );
		try {
			pstmt = conn.prepareStatement( selectAllRecords );
			pstmt.setLong( 1, patientKey );
			rset = pstmt.executeQuery(  );
			while ( rset.next(  ) ) {
				BROSClinicalAssessmentDTO currentAssessment = populateSingleDTO( rset );
				assessments.add( currentAssessment );
			} //end while
		} catch ( SQLException e ) {
			// The SQLException is not logged here but is chained into the thrown exception.
			log.error( "Unable to get BROS Clinical Assessments for patient: {}", patientKey );
			throw new DAORetrievalException( "Unable to get BROS Clinical Assessments", e );
		} finally {
			// Only the result set and statement are closed; the connection stays with the caller.
			DAOUtil.close( rset );
			DAOUtil.close( pstmt );
		} //end try/catch/finally
		return (BROSClinicalAssessmentDTO[]) assessments.toArray( new BROSClinicalAssessmentDTO[ assessments.size( ) ] );
	} //end getAll

	/***
	 * get.  Returns a single BROSClinicalAssessmentDTOs for a given assessment key.
	 * @param assessment key, user getting the assessment, and a Connection
	 * @return assessment DTO.
	 * @throws DAORetrievalException         
	 */
	@Override
	public BaseDTO get( long assessmentKey, UserDTO user, Connection conn ) throws DAORetrievalException {
		String func = "BROSClinicalAssessmentDAO.get";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Starts as a fresh DTO, so an unknown key returns one with default fields rather than
		// null.
		BROSClinicalAssessmentDTO assessment = new BROSClinicalAssessmentDTO();
		try {
			pstmt = conn.prepareStatement( selectSingleRecord );
			pstmt.setLong( 1, assessmentKey );
			rset = pstmt.executeQuery();
			if ( rset.next(  ) ) {
				assessment = populateSingleDTO( rset ) ;
			} //end if
			// A second row is only logged; the first row is what gets returned.
			if ( rset.next(  ) ) {
				log.warn( "Found more than one result, should have only been one." ); 
			} //end if
		} catch ( SQLException e ) {
			log.error( "Unable to get BROS Clinical Assessment: {}", assessmentKey );
			throw new DAORetrievalException( "Unable to get BROS Clinical Assessment", e );
		} finally {
			DAOUtil.close( rset );
			DAOUtil.close( pstmt );
		} //end try/catch/finally
		return assessment;
	} //end get

	/***
	 * search.  Not implemented; always throws.
	 * @param search criteria, user searching, and a Connection
	 * @return never returns
	 * @throws DAORetrievalException always         
	 */
	@Override
	public BaseDTO[] search( BaseDTO searchCriteria, UserDTO user, Connection conn ) throws DAORetrievalException {
		String func = "BROSClinicalAssessmentDAO.search";
		log.error( "not implemented." );
		throw new DAORetrievalException( "BROSClinicalAssessmentDAO.search not implemented." );
	} //end search

	/***
	 * save.  Returns the key of the just added or edited record.
	 * @param DTO to save, user saving the DTO, and a Connection
	 * @return key of the created object
	 * @throws DAOUpdateException         
	 */
	@Override
	public long save( BaseDTO dto, UserDTO user, Connection conn ) throws DAOUpdateException {
		String func = "BROSClinicalAssessmentDAO.save";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		BROSClinicalAssessmentDTO assessmentDTO = (BROSClinicalAssessmentDTO) dto;
		// A key below 1 (0 or negative) inserts; any other key updates that row.
		boolean insert = assessmentDTO.getKey( ) < 1;
		long primaryKey = 0;
		
		try {
			if ( insert ) { // insert the record
				// The key is drawn from bros_clinical_assessment_seq on the caller's connection
				// before the insert.
				primaryKey = DAOUtil.getNextKey( conn, "bros_clinical_assessment_seq" );
				pstmt = conn.prepareStatement( insertAssessment );
				pstmt.setLong( 1, primaryKey );
				pstmt.setLong( 2, assessmentDTO.getPatientKey() );
				pstmt.setLong( 3, assessmentDTO.getInstitutionKey() );
				pstmt.setString( 4, assessmentDTO.getAdditionalBackgroundInfo() );
				pstmt.setString( 5, assessmentDTO.getCulturalSafetyAndOtherPrefs() );
				pstmt.setString( 6, assessmentDTO.getPatientGoals() );
				pstmt.setString( 7, assessmentDTO.getProvisionOfCare() );
				// Only the insert reads user; a null user fails here with a NullPointerException,
				// while an update does not touch it.
				pstmt.setLong( 8, user.getUserKey() );
				pstmt.executeUpdate();
			} else { // update the record
				primaryKey = assessmentDTO.getKey();
				pstmt = conn.prepareStatement( updateAssessment );
				// update set
				pstmt.setLong(1, assessmentDTO.getPatientKey() );
				pstmt.setLong(2, assessmentDTO.getInstitutionKey() );
				pstmt.setString(3, assessmentDTO.getAdditionalBackgroundInfo() );
				pstmt.setString(4, assessmentDTO.getCulturalSafetyAndOtherPrefs() );
				pstmt.setString(5, assessmentDTO.getPatientGoals() );
				pstmt.setString(6, assessmentDTO.getProvisionOfCare() );
				pstmt.setLong(7, primaryKey );
				pstmt.executeUpdate();
			} // end if insert/update
		} catch ( SQLException e ) {
			// primaryKey is 0 here if the insert path failed before a key was drawn.
			log.error( "Unable to save BROS Clinical Assessment: {}", primaryKey, e );
			throw new DAOUpdateException( "Unable to save BROS Clinical Assessment", e );
		} catch ( KeyGenException e ) {
			// could not generate a key
			log.error( "Unable to save BROS Clinical Assessment because we could not generate a key.", e );
			throw new DAOUpdateException( "Unable to generate a key with which to save BROS Clinical Assessment", e );
		} finally {
			DAOUtil.close( rset );
			DAOUtil.close( pstmt );
		} //end try/catch/finally
		return primaryKey;
	} //end save

	/***
	 * remove.  Not implemented; always throws.
	 * @param key of the record, user removing it, and a Connection
	 * @return never returns
	 * @throws DAORemovalException always         
	 */
	@Override
	public int remove( long key, UserDTO user, Connection conn ) throws DAORemovalException {
		String func = "BROSClinicalAssessmentDAO.remove";
		log.error( "not implemented." );
		throw new DAORemovalException( "BROSClinicalAssessmentDAO.remove not implemented." );
	} //end remove

	/**
	 * populateSingleDTO populates a BROSClinicalAssessmentDTO with data from a ResultSet.
	 * @param ResultSet from database.
	 * @return populated BROSClinicalAssessmentDTO         
	 */
	private BROSClinicalAssessmentDTO populateSingleDTO( ResultSet rset ) throws SQLException {
		String func = "BROSClinicalAssessmentDAO.populateSingleDTO";
		BROSClinicalAssessmentDTO dto = new BROSClinicalAssessmentDTO();
		dto.setKey( rset.getLong( "BROS_CLINICAL_ASSESSMENT_KEY" ) );
		dto.setPatientKey( rset.getLong( "PATIENT_KEY" ) );
		dto.setInstitutionKey( rset.getLong( "INSTITUTION_KEY" ) );
		dto.setAdditionalBackgroundInfo( rset.getString( "ADDL_BACKGROUND_INFORMATION" ) );
		dto.setCulturalSafetyAndOtherPrefs( rset.getString( "CULT_SAFE_OTHER_PREFERENCES" ) );
		dto.setPatientGoals( rset.getString( "PATIENT_GOALS" ) );
		dto.setProvisionOfCare( rset.getString( "PROVISION_OF_CARE" ) );
		dto.setCreatedByKey( rset.getLong( "CREATED_BY" ) );
		dto.setCreatedDate( rset.getDate( "CREATED_DATE" ) );
		return dto;
	} //end populateSingleDTO

} //end BROSClinicalAssessmentDAO
