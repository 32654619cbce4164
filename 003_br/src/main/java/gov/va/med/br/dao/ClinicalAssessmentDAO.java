/*
 * Reads and writes rows of the clinical_assessments table through JDBC, turning each row into a
 * ClinicalAssessmentDTO in populateSingleDTO and, in several read paths, attaching that
 * assessment's training records fetched through TrainingDAO on the same connection. Methods that
 * receive a Connection use the caller's connection and close only the statements and result sets
 * they open, leaving the connection and any commit to the caller. getAllWithTraining and
 * getAllForPatientAndInstitution instead open their own connection and close it themselves. Saving
 * picks insert or update from the DTO's key and draws new keys from a database sequence. Search
 * and remove always throw.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.ClinicalAssessmentDTO;
import gov.va.med.br.dto.TrainingDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of BaseDAO for Clinical Assessments
 *
 *
 */

public class ClinicalAssessmentDAO extends BaseDatedDAO
{
    /** name of this class, to be used in log messages, etc. */
    private static final String className = "ClinicalAssessmentDAO";

    /** log4j Logger for logging informational, debug, and error messages. */
    private static final Logger log = LogManager.getLogger(ClinicalAssessmentDAO.class);


    /* *********************************************************************** */
    /* ************************ database definitions ************************* */

    /** String names for all fields in the clinical_assessments table. MUST be kept in order */
    private static final String allClinicalAssessmentFields[] = { 
        "clinical_assessment_key", "patient_key", "institution_key", "service_area_key",
        "addl_background_information", "cult_safe_other_preferences", "patient_goals",
        "provision_of_care", "created_by", "created_date" };

    /** Array representing the index of primary keys in allClinicalAssessmentFields */
    private static final int primaryKeyIndexes[] = {0};

    /** Select all Clinical Assessments for the specified patient */
    private static final String selectAllByPatient =
        "SELECT " + formatSelectFields( allClinicalAssessmentFields)
        + "FROM clinical_assessments "
        + "WHERE patient_key = ?";

    /** Select all Clinical Assessments for the specified patient and institution */
    private static final String selectAllByPatientAndInsitution =
        "SELECT " + formatSelectFields( allClinicalAssessmentFields)
        + "FROM clinical_assessments "
        + "WHERE patient_key = ? AND institution_key = ?";

    /** Select a single Assessment */
    private static final String selectAssessment =
        "SELECT " + formatSelectFields( allClinicalAssessmentFields)
        + "FROM clinical_assessments " 
        + "WHERE clinical_assessment_key = ?";

    /** Select the most recent single Assessment for a given patient */
    private static final String selectLatestAssessmentForPatient =
        "SELECT " + formatSelectFields( allClinicalAssessmentFields)
        + "FROM clinical_assessments " 
        + "WHERE created_date = ( "
        + "SELECT MAX(created_date) FROM clinical_assessments "
        + "WHERE patient_key = ? ) "
        + "AND patient_key = ?";
    
    /** Select all assessments for a patient inside ad date range */
    private static final String selectAssessmentsForPatientInDateRange =
        "SELECT " + formatSelectFields( allClinicalAssessmentFields)
        + "FROM clinical_assessments " 
        + "WHERE patient_key = ? "
        + "AND created_date >= ? "
        + "AND created_date <= ?";

    /** Insert a new ClinicalAssessment record into the database */
    private static final String insertAssessment =
        "INSERT INTO clinical_assessments ( "
        + formatInsertFields( allClinicalAssessmentFields) + " ) "
        + "VALUES ( " + getInsertQuestionMarks( allClinicalAssessmentFields) + " )";

    /** Update an existing ClinicalAssessment record in the database */
    private static final String updateAssessment =
        "UPDATE clinical_assessments "
        + "SET patient_key                    = ?, "
        + "institution_key                = ?, "
        + "service_area_key               = ?, "
        + "addl_background_information    = ?, "
        + "cult_safe_other_preferences    = ?, "
        + "patient_goals                  = ?, "
        + "provision_of_care              = ? "
        + "WHERE clinical_assessment_key = ?";
        
    // END database definitions
    /* ************************************************************************ */

    @Override
    public Connection getConnection() throws DAOConnectionException {
        // Delegates to DAOUtil.getConnection, which throws DAOConnectionException instead of
        // returning null when DBFactory fails or hands back no connection; whoever calls this owns
        // the connection and must close it.
        return DAOUtil.getConnection();
    }
    
    /**
     * Method to return an array of Clinical Assessment Dtos with nested training dtos.
     * 
     * @param patientKey The patient key to get Assessment records for
     * @param user primary UserDTO to use as actual_user.
     * @return BaseDTO array containing containing zero or more Dtos.
     * @throws DAORetrievalException for any problem encountered.
     */
    public BaseDTO[] getAllWithTraining( long patientKey, UserDTO user) 
        throws DAORetrievalException {

        final String func = className + ".getAllWithTraining";
        log.debug( "entered");
        ClinicalAssessmentDTO[] dtos = null;
        // The connection opened here is shared by getAll and every training lookup, and
        // try-with-resources closes it once the loop ends or an exception leaves the block.
        try ( Connection conn = this.getConnection() ) {
            // The cast holds because getAll builds its array as ClinicalAssessmentDTO[]; with no
            // rows that array is empty, the loop does nothing and an empty array is returned,
            // never null.
            dtos = (ClinicalAssessmentDTO[]) this.getAll( patientKey, user, conn);

            TrainingDAO trainingDAO = new TrainingDAO();
            // One training query runs per assessment, so a patient with three assessments costs
            // four queries on this connection.
            for ( int i =0; i < dtos.length; i++ ){
                long assessmentKey = (dtos[i].getKey());
                TrainingDTO[] trainingData = (TrainingDTO[]) 
                        trainingDAO.getAll( assessmentKey, user, conn);
                dtos[i].setTrainingRecordsArray( trainingData);
            }
        } catch ( DAOConnectionException | SQLException e) {
            /* try/with will close connection */
            log.error( "Unable to get connection" );
            // Only connection and SQL failures are caught here; a DAORetrievalException thrown by
            // getAll or by the training lookup passes to the caller unwrapped, after the
            // connection has been closed.
            throw new DAORetrievalException( "Unable to get Clinical Assessments", e );
        }
        return dtos;
    }

    /**
     * Returns every assessment for the patient, without training records, on the caller's
     * connection. The result set and statement are closed in finally while the connection stays
     * open. No matching rows give an empty array, and row order is whatever the database returns,
     * since the query has no ORDER BY.
     */
    @Override
    public BaseDTO[] getAll( long patientKey, UserDTO user, Connection conn) 
        throws DAORetrievalException {

        final String func = className + ".getAll";
        
        PreparedStatement pstmt = null;
        ResultSet rset          = null;
        
        ArrayList assessments = new ArrayList();

        try {
            
            pstmt = conn.prepareStatement( selectAllByPatient );
            pstmt.setLong( 1, patientKey);
            
            rset = pstmt.executeQuery();
            while ( rset.next() ) {
                ClinicalAssessmentDTO currentAssessment = populateSingleDTO( rset);
                assessments.add( currentAssessment);
            }
        } catch ( SQLException e ) {
            log.error( "Unable to get Clinical Assessments for patient: {}", patientKey );
            throw new DAORetrievalException( "Unable to get Clinical Assessments", e );
        } finally {
            DAOUtil.close( rset);
            DAOUtil.close( pstmt);
        } 
        // Passing a sized ClinicalAssessmentDTO[] gives the result that runtime type, which
        // getAllWithTraining relies on when it casts the returned BaseDTO[].
        return ((ClinicalAssessmentDTO[]) assessments.toArray( 
                new ClinicalAssessmentDTO[ assessments.size()]));
    }

    /**
     * Get all Clinical Assessment Dtos for this patient and institution.
     * Includes child Training records for each assessment.
     * 
     * @param patientKey The patient key to get Assessment records for
     * @param institutionKey The key of the institution we want to get Assessments for
     * @return List of Clinical Assessment dtos
     * @throws DAORetrievalException If there is an error with the retrieval
     */
    public BaseDTO[] getAllForPatientAndInstitution( 
       long patientKey, long institutionKey, UserDTO user) throws DAORetrievalException {

        final String func = className + ".getAllForPatientAndInstitution";
        
        ArrayList assessments = new ArrayList();

        // The nested try-with-resources close the result set, then the statement, then this
        // method's own connection, in that order, even when a training lookup fails partway
        // through.
        try ( Connection conn = getConnection() ) {
            try ( PreparedStatement pstmt = 
                    conn.prepareStatement( selectAllByPatientAndInsitution) ) {
                
                pstmt.setLong( 1, patientKey);
                pstmt.setLong( 2, institutionKey);
                
                try ( ResultSet rset = pstmt.executeQuery()) {
        
                    // Each training query runs on the same connection while this result set is
                    // still being read, one query per assessment row.
                    TrainingDAO trainingDAO = new TrainingDAO();

                    /* append assessment record dtos */
                    while ( rset.next() ) {
                        ClinicalAssessmentDTO currentAssessment = populateSingleDTO( rset);
                        assessments.add( currentAssessment);
                        TrainingDTO[] trainingData = (TrainingDTO[]) 
                                trainingDAO.getAll( currentAssessment.getKey(), user, conn);
                        currentAssessment.setTrainingRecordsArray( trainingData);
                    }
                }
            }
        } catch ( DAOConnectionException e ) {
            // Connection and SQL failures are logged differently but wrapped the same way; a
            // DAORetrievalException from the training lookup is caught by neither handler and goes
            // straight to the caller.
            log.error( "Unable to get a connection to the database" );
            throw new DAORetrievalException( "Unable to get Clinical Assessments", e );
        } catch ( SQLException e ) {
            log.error( "Unable to get Clinical Assessments for patient: {} "
                     + "and institution: {}", patientKey, institutionKey );
            throw new DAORetrievalException( "Unable to get Clinical Assessments", e );
        }
        
        return ((ClinicalAssessmentDTO[]) assessments.toArray( 
                                new ClinicalAssessmentDTO[ assessments.size()]));
    }

    /**
     * Looks up one assessment by primary key on the caller's connection and, when found, attaches
     * its training records. An unknown key returns null rather than throwing, and only the first
     * returned row is read.
     */
    @Override
    public BaseDTO get(long assessmentKey, UserDTO user, Connection conn) throws DAORetrievalException 
    {
        final String func = className + ".get";

        PreparedStatement pstmt = null;
        ResultSet rset          = null;
        ClinicalAssessmentDTO currentAssessment = null;
        
        try {
            pstmt = conn.prepareStatement( selectAssessment);
            pstmt.setLong( 1, assessmentKey);
            
            rset = pstmt.executeQuery();
            if(rset.next()) {
                currentAssessment = populateSingleDTO(rset);
                
                TrainingDAO trainingDAO = new TrainingDAO();
                // The training lookup uses the requested key, which equals the key of the row just
                // read, because the query filters on it.
                TrainingDTO trainingData[] = (TrainingDTO[]) 
                        trainingDAO.getAll( assessmentKey, user, conn);
                currentAssessment.setTrainingRecordsArray( trainingData);

            }
            if (currentAssessment == null)
            {
                log.debug("No Clinical Assessments found for this key: = {}", assessmentKey);
            }
        } catch (Exception e) {
            // Any exception, including a DAORetrievalException from the training lookup or a
            // runtime error, is logged and rewrapped in a new DAORetrievalException, so callers
            // see a single exception type.
            log.error("Error getting clinical assessments", e);
            throw new DAORetrievalException("Unable to retrieve all clinical assessments", e);
        } finally {
            DAOUtil.close(rset);
            DAOUtil.close(pstmt);
        }
        
        return currentAssessment;
    } // end get()
    
    /** Clinical Assessments cannot be searched so throw an exception */
    @Override
    public BaseDTO[] search( BaseDTO searchCriteria, UserDTO user, Connection conn) 
        throws DAORetrievalException {
        
        // Always throws; the criteria, user and connection are never read.
        final String func = className + ".search";
        
        log.error( "not implemented.");
        throw new DAORetrievalException( "ClinicalAssessmentDAO.search not implemented.");
    }
    
    /**
     * Method to save/update a Clinical Assessment and return its key.
     * isUpdate is based on the key of the given dto being > 0
     */
    @Override
    public long save(
            BaseDTO dto,
            UserDTO user,
            Connection conn)
            throws DAOUpdateException 
    {
        final String func = className + ".save"; 
        
        PreparedStatement pstmt   = null;

        // The cast throws ClassCastException, which is not caught here, when dto is not a
        // ClinicalAssessmentDTO.
        ClinicalAssessmentDTO clinicalAssessment = (ClinicalAssessmentDTO) dto;
        long primaryKey = 0;
        
        try {
            primaryKey = clinicalAssessment.getKey();
            // A key of zero or less means a new record. For example, key 0 inserts under a fresh
            // sequence value and returns it, while key 42 updates row 42 and returns 42.
            boolean isUpdate = (primaryKey > 0);
            
            if ( isUpdate )
            {
                // An update rewrites the seven editable columns and binds the key last as the
                // eighth parameter; created_by and created_date keep the values stored at insert.
                pstmt = conn.prepareStatement( updateAssessment);
                int i = 1;
                      pstmt.setLong(   i++, clinicalAssessment.getPatientKey());
                      pstmt.setLong(   i++, clinicalAssessment.getInstitutionKey());
                      pstmt.setLong(   i++, clinicalAssessment.getServiceAreaKey());
                      pstmt.setString( i++, clinicalAssessment.getAdditionalBackgroundInfo());
                      pstmt.setString( i++, clinicalAssessment.getCulturalSafetyAndOtherPrefs());
                      pstmt.setString( i++, clinicalAssessment.getPatientGoals());
                      pstmt.setString( i++, clinicalAssessment.getProvisionOfCare());
                      pstmt.setLong( i, clinicalAssessment.getKey());
            }
            else
            {
                // The key is drawn from clinical_assessments_seq before the insert runs, so
                // primaryKey already holds the new value if the insert then fails; getNextKey
                // reports its own SQL failures as KeyGenException.
                long nextKey = DAOUtil.getNextKey( conn, "clinical_assessments_seq");
                primaryKey = nextKey;
                
                pstmt = conn.prepareStatement( insertAssessment );
                int i = 1;
                      // Binds must follow the order of allClinicalAssessmentFields, from which the
                      // column list and placeholders are built: key, patient, institution, service
                      // area, the four text fields, creator and creation date, ten in all.
                      pstmt.setLong( i++, primaryKey);
                      pstmt.setLong( i++, clinicalAssessment.getPatientKey());
                      pstmt.setLong( i++, clinicalAssessment.getInstitutionKey());
                      pstmt.setLong( i++, clinicalAssessment.getServiceAreaKey());
                      pstmt.setString( i++, clinicalAssessment.getAdditionalBackgroundInfo());
                      pstmt.setString( i++, clinicalAssessment.getCulturalSafetyAndOtherPrefs());
                      pstmt.setString( i++, clinicalAssessment.getPatientGoals());
                      pstmt.setString( i++, clinicalAssessment.getProvisionOfCare());
                      // The creator is the saving user, so user must be non-null for an insert;
                      // updates never read it.
                      pstmt.setLong( i++, user.getUserKey());
                      // The creation date is the current time of this JVM, bound as a
                      // java.sql.Date.
                      pstmt.setDate( i, new java.sql.Date(System.currentTimeMillis()));
            }
            
            // The affected row count is discarded, so an update whose key matches no row still
            // returns the key it was given.
            pstmt.executeUpdate();
            if ( ! isUpdate ) {
                log.debug( "New Clinical Assessment record inserted with key: {}", primaryKey );
            }
            
        } catch (SQLException e) {
            // primaryKey here is either the update key or the newly drawn sequence value, since
            // key generation failures take the KeyGenException branch instead.
            log.error( "Unable to save clinical assessment: {}", primaryKey, e);
            throw new DAOUpdateException( "Unable to save clinical assessment", e);
        } catch (KeyGenException ke) {
            log.error( "Unable to save clinical assessment because we could not generate a key.");
            throw new DAOUpdateException( "Unable to generate a key with which to save clinical assessment", ke);
        } finally {
            // Only the statement is closed; the connection, and committing if needed, stay with
            // the caller.
            DAOUtil.closeStatement(pstmt);
        }        
        
        return primaryKey;
    }
    
    /**
     * Clinical Assessments cannot be removed
     */
    @Override
    public int remove( long key, UserDTO user, Connection conn ) throws DAORemovalException  {
         // Always throws DAORemovalException; no row is ever deleted.
         final String func = className + ".remove"; 
        log.error( "not implemented.");
        throw new DAORemovalException( "ClinicalAssessmentDAO.remove not implemented.");
    }

    /**
     * Returns the patient's assessment with the greatest created_date, without training records,
     * or null when the patient has none. The patient key is bound twice, once for the MAX subquery
     * and once for the outer filter, so another patient's row with the same date is excluded. If
     * several of the patient's rows share that date, only the first row returned is used.
     */
    @Override
    public BaseDTO getLatest(long patientKey, UserDTO user, Connection conn) throws DAORetrievalException {
        final String func = className + ".getLatest";
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        ClinicalAssessmentDTO currentAssessment = null;
        try {
            pstmt = conn.prepareStatement(selectLatestAssessmentForPatient);
            pstmt.setLong(1, patientKey);
            pstmt.setLong(2, patientKey);
            rset = pstmt.executeQuery();
            if(rset.next()) {
                currentAssessment = populateSingleDTO(rset);
            }
            if (currentAssessment == null)
            {
                log.debug("No Clinical Assessments found for this patient key: = {}", patientKey);
            }
        } catch (Exception e) {
            // As in get, every exception type is rewrapped as DAORetrievalException after logging.
            log.error("Error getting clinical assessments", e);
            throw new DAORetrievalException("Unable to retrieve all clinical assessments", e);
        } finally {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        }
        return currentAssessment;
    }

    /**
     * Returns the patient's assessments whose created_date lies between startDate and endDate,
     * both ends inclusive, each with its training records attached. Null bounds are rejected
     * before any SQL runs, and both dates are converted through their millisecond time into
     * java.sql.Date.
     */
    @Override
    public BaseDTO[] getByDateRange(long patientKey, java.util.Date startDate, java.util.Date endDate,
            UserDTO user, Connection conn) throws DAORetrievalException {
        final String func = className + ".getByDateRange";
        if (startDate == null) {
            log.error("Start date was not specified");
            throw new DAORetrievalException("Start date was not specified");
        }
        if (endDate == null) {
            log.error("End date was not specified");
            throw new DAORetrievalException("End date was not specified");
        }
        
        PreparedStatement pstmt = null;
        ResultSet rset          = null;
        
        ArrayList assessments = new ArrayList();

        try {
            pstmt = conn.prepareStatement( selectAssessmentsForPatientInDateRange );
            pstmt.setLong( 1, patientKey);
            pstmt.setDate( 2, new java.sql.Date(startDate.getTime()));
            pstmt.setDate( 3, new java.sql.Date(endDate.getTime()));
            
            rset = pstmt.executeQuery();
            // All rows are read first and the training lookups follow, so no training query runs
            // while this result set is being iterated.
            while ( rset.next() ) {
                ClinicalAssessmentDTO currentAssessment = populateSingleDTO( rset);
                assessments.add( currentAssessment);
            }
            
            TrainingDAO trainingDAO = new TrainingDAO();
            Iterator assessmentIterator = assessments.iterator();
            while(assessmentIterator.hasNext()) {
                ClinicalAssessmentDTO currentAssessment = (ClinicalAssessmentDTO) assessmentIterator.next();
                long assessmentKey = currentAssessment.getKey();
                TrainingDTO[] trainingData = (TrainingDTO[])trainingDAO.getAll(assessmentKey, 
                        user, conn);
                currentAssessment.setTrainingRecordsArray(trainingData);
            }
        } catch ( SQLException e ) {
            // A DAORetrievalException from TrainingDAO is not caught here and reaches the caller
            // unchanged; the statement and result set are still closed in finally.
            log.error( "Unable to get Clinical Assessments for patient: {}", patientKey );
            throw new DAORetrievalException( "Unable to get Clinical Assessments", e );
        } finally {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        } 
        return ((ClinicalAssessmentDTO[]) assessments.toArray( 
                new ClinicalAssessmentDTO[ assessments.size()]));
    }
    
    /**
     * Populates the header fields of a single Clinical Assessment
     * from the given result set.
     * Result set is not be checked for null or closed and MUST be
     * closed by caller.
     * 
     * @param rset ResultSet, valid clinical assessment record. NOT CHECKED.
     * @return ClinicalAssessmentDTO populated
     * @throws SQLException from ResultSet methods.
     */
    private ClinicalAssessmentDTO populateSingleDTO( ResultSet rset) 
               throws SQLException  {
        
        final String func = className + ".populateSingleDTO";
        
        ClinicalAssessmentDTO assessmentDTO = new ClinicalAssessmentDTO();
        // Columns are read by name, and JDBC column-name lookup ignores case, so these upper-case
        // names match the lower-case names in the select list.
        assessmentDTO.setKey( rset.getLong( "CLINICAL_ASSESSMENT_KEY"));

        // getLong returns 0 for a SQL NULL, so a missing foreign key shows up as 0 in the DTO.
        assessmentDTO.setPatientKey( rset.getLong( "PATIENT_KEY"));
        assessmentDTO.setInstitutionKey( rset.getLong( "INSTITUTION_KEY"));
        assessmentDTO.setServiceAreaKey( rset.getLong( "SERVICE_AREA_KEY"));
        
        // Each of the four text columns passes through Util.nullToEmpty before reaching the DTO.
        assessmentDTO.setAdditionalBackgroundInfo( Util.nullToEmpty(
                rset.getString( "ADDL_BACKGROUND_INFORMATION")));
        
        assessmentDTO.setCulturalSafetyAndOtherPrefs( Util.nullToEmpty( 
                rset.getString( "CULT_SAFE_OTHER_PREFERENCES")));
        assessmentDTO.setPatientGoals( Util.nullToEmpty( 
                rset.getString( "PATIENT_GOALS")));
        assessmentDTO.setProvisionOfCare( Util.nullToEmpty( 
                rset.getString( "PROVISION_OF_CARE")));

        assessmentDTO.setCreatedByKey( rset.getLong( "CREATED_BY"));
        // getDate yields a java.sql.Date, or null when created_date is NULL.
        assessmentDTO.setCreatedByDate( rset.getDate( "CREATED_DATE"));
        
        return assessmentDTO;
    }
}
