/*
 * Reads and writes rows of the bros_clin_asmt_train table, each a training record tied to a parent
 * clinical assessment, and converts between result-set rows and BROSClinicalAssessmentTrainingDTO
 * objects. Each query method prepares one of the SQL strings below, binds its parameters by
 * position, and hands each row to populateSingleDTO. The latest and date-range lookups build their
 * SQL by appending a filter string to the per-assessment select. save chooses between insert and
 * update from the DTO's key. The methods that take a connection never close it, so the caller owns
 * it, while BaseDAO's overloads without a connection get one through getConnection and close it
 * afterward.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BROSClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BROSClinicalAssessmentTrainingDAO extends BaseDatedDAO {

  private static final String className = "BROSClinicalAssessmentTrainingDAO";
  private static final Logger log = LogManager.getLogger(BROSClinicalAssessmentTrainingDAO.class);

  /**
   * Looks up one record by its primary key, which get binds as the only parameter.
   */
  private static final String selectSingleTrainingRecord =
      "SELECT " + "bros_clin_asmt_train_key, " + "bros_clinical_assessment_key, "
      + "start_date_time, " + "end_date_time, " + "encounter_ien, " + "location, "
      + "family_present, " + "training_subject, " + "goal_code, " + "score, " + "plan "
      + "FROM bros_clin_asmt_train " + "WHERE bros_clin_asmt_train_key = ?";

  /**
   * Selects every record of one assessment with no ORDER BY, so rows come back in whatever order
   * the database returns. The filter strings below are appended to this text, so its WHERE clause
   * must stay last and its placeholder stays parameter 1.
   */
  private static final String selectAllTrainingRecords =
      "SELECT " + "bros_clin_asmt_train_key, " + "bros_clinical_assessment_key, "
      + "start_date_time, " + "end_date_time, " + "encounter_ien, " + "location, "
      + "family_present, " + "training_subject, " + "goal_code, " + "score, " + "plan "
      + "FROM bros_clin_asmt_train " + "WHERE bros_clinical_assessment_key = ?";
  /**
   * Appended after the per-assessment select, this adds a second placeholder that must also be
   * bound to the assessment key. If several records share the maximum start time, all of them
   * match.
   */
  private static final String onlyTheLatestRecord =
      " AND start_date_time = ( SELECT MAX(start_date_time) FROM bros_clin_asmt_train "
      + "WHERE bros_clinical_assessment_key = ? )";
  /**
   * Appended after the per-assessment select as parameters 2 and 3. Both bounds are inclusive and
   * a record matches only if it lies wholly inside the range, so rows with a null start or end
   * never match.
   */
  private static final String onlyTheRecodrsInTheDateRange =
      " AND start_date_time >= ? AND end_date_time <= ?";
  /**
   * Eleven placeholders in column order, with the primary key first. save binds them by index, so
   * adding or reordering a column means renumbering every setter in the insert branch.
   */
  private static final String insertTrainingRecord = "INSERT INTO bros_clin_asmt_train ( "
      + "bros_clin_asmt_train_key, " + "bros_clinical_assessment_key, " + "start_date_time, "
      + "end_date_time, " + "encounter_ien, " + "location, " + "family_present, "
      + "training_subject, " + "goal_code, " + "score, " + "plan " + ") VALUES ( "
      + "?," + "?,"
      + "?," + "?,"
      + "?," + "?,"
      + "?," + "?,"
      + "?," + "?,"
      + "? )";

  /**
   * Sets ten columns and takes the primary key as the eleventh and last placeholder, unlike the
   * insert, where it comes first.
   */
  private static final String updateTrainingRecord = "UPDATE bros_clin_asmt_train SET "
      + "bros_clinical_assessment_key   = ?, " + "start_date_time                = ?, "
      + "end_date_time                  = ?, " + "encounter_ien                  = ?, "
      + "location                       = ?, " + "family_present                 = ?, "
      + "training_subject               = ?, " + "goal_code                      = ?, "
      + "score                          = ?, " + "plan                           = ? "
      + "WHERE bros_clin_asmt_train_key = ?";

  @Override
  public Connection getConnection() throws DAOConnectionException {
    // Delegates to DAOUtil; the inherited overloads that take no connection call this and close
    // the returned connection when they finish.
    return DAOUtil.getConnection();
  }

  /**
   * @param assessmentKey The key of the parent assessment.
   * @param user The user requesting the information.
   * @param conn The database connection to use.
   * @return BaseDTO[] An array of Training record DTOs.
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO[] getAll(long assessmentKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = "BROSClinicalAssessmentTrainingDAO.getAll";
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    ArrayList trainingRecords = new ArrayList();
    try {
      pstmt = conn.prepareStatement(selectAllTrainingRecords);
      pstmt.setLong(1, assessmentKey);
      rset = pstmt.executeQuery();
      // Each row becomes one DTO in the order returned. With no matching rows the loop never runs
      // and an empty array is returned rather than null.
      while (rset.next()) {
        BROSClinicalAssessmentTrainingDTO currentTrainingRecord = populateSingleDTO(rset);
        trainingRecords.add(currentTrainingRecord);
      }
    } catch (SQLException e) {
      log.error("Unable to get BROS Clinical Assessment Training Records for assessment: {}", assessmentKey);
      throw new DAORetrievalException("Unable to get BROS Clinical Assessment Training Records",
          e);
    } finally {
      DAOUtil.close(rset);
      DAOUtil.close(pstmt);
    }
    // toArray with a presized DTO array yields an array whose runtime type is the DTO type, which
    // is why the cast succeeds.
    return (BROSClinicalAssessmentTrainingDTO[]) (BROSClinicalAssessmentTrainingDTO[]) trainingRecords
        .toArray(new BROSClinicalAssessmentTrainingDTO[trainingRecords.size()]);
  }

  /**
   * @param brosClinicalAssessmentTrainingKey The primary key for the Training Subject.
   * @param user The user requesting the information.
   * @param conn The database connection to use.
   * @return BaseDTO Transfer object containing the Training Subject information.
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO get(long brosClinicalAssessmentTrainingKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = "BROSClinicalAssessmentTrainingDAO.get";
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    // Starts as an empty DTO, so a key with no matching row yields a blank object instead of null.
    BROSClinicalAssessmentTrainingDTO trainingRecord = new BROSClinicalAssessmentTrainingDTO();
    try {
      pstmt = conn.prepareStatement(selectSingleTrainingRecord);
      pstmt.setLong(1, brosClinicalAssessmentTrainingKey);
      rset = pstmt.executeQuery();
      if (rset.next()) {
        trainingRecord = populateSingleDTO(rset);
      }
      // A second row is only logged; the first row's data is still returned.
      if (rset.next()) {
        log.warn("Found more than one result, should have only been one.");
      }
    } catch (SQLException e) {
      log.error("Unable to get BROS Clinical Assessment Training Record: {}", brosClinicalAssessmentTrainingKey);
      throw new DAORetrievalException("Unable to get BROS Clinical Assessment Training Record", e);
    } finally {
      DAOUtil.close(rset);
      DAOUtil.close(pstmt);
    }
    return trainingRecord;
  }

  /**
   * Not implemented; always throws.
   *
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = "BROSClinicalAssessmentTrainingDAO.search";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

  /**
   * @param dto The transfer object to be updated.
   * @param user The user who requested the update.
   * @param conn The database connection to use.
   * @return the primary key of the object saved.
   * @throws DAOUpdateException
   */
  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    String func = "BROSClinicalAssessmentTrainingDAO.save";
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    BROSClinicalAssessmentTrainingDTO trainingDTO = (BROSClinicalAssessmentTrainingDTO) dto;
    // A key below 1 marks an unsaved record. For example, a new DTO with key 0 is inserted under a
    // fresh sequence value, while one with key 42 updates the row whose key is 42.
    boolean insert = (trainingDTO.getKey()) < 1;
    long primaryKey = 0;
    try {
      if (insert) {
        // perform an insert
        primaryKey = DAOUtil.getNextKey(conn, "bros_clin_asmt_train_seq");
        pstmt = conn.prepareStatement(insertTrainingRecord);
        pstmt.setLong(1, primaryKey);
        pstmt.setLong(2, trainingDTO.getAssessmentKey());
        // start date
        if (trainingDTO.getStartTime() == null) {
          pstmt.setNull(3, java.sql.Types.DATE);
        } else {
          pstmt.setTimestamp(3, new java.sql.Timestamp(trainingDTO.getStartTime().getTime()));
        }
        // end date
        if (trainingDTO.getEndTime() == null) {
          pstmt.setNull(4, java.sql.Types.DATE);
        } else {
          pstmt.setTimestamp(4, new java.sql.Timestamp(trainingDTO.getEndTime().getTime()));
        }
        pstmt.setString(5, trainingDTO.getEncounterIen());
        // String concatenation converts these single-valued fields to text, and populateSingleDTO
        // reads back only the first character of each.
        pstmt.setString(6, "" + trainingDTO.getLocation());
        pstmt.setString(7, "" + trainingDTO.getFamilyPresentChar());
        pstmt.setString(8, trainingDTO.getTrainingSubject());
        pstmt.setString(9, trainingDTO.getGoalCode());
        pstmt.setString(10, "" + trainingDTO.getScore());
        pstmt.setString(11, "" + trainingDTO.getPlan());
        pstmt.executeUpdate();
      } else {
        // perform an update
        primaryKey = trainingDTO.getKey();
        pstmt = conn.prepareStatement(updateTrainingRecord);
        pstmt.setLong(1, trainingDTO.getAssessmentKey());
        if (trainingDTO.getStartTime() == null) {
          pstmt.setNull(2, java.sql.Types.DATE);
        } else {
          pstmt.setTimestamp(2, new java.sql.Timestamp(trainingDTO.getStartTime().getTime()));
        }
        if (trainingDTO.getEndTime() == null) {
          pstmt.setNull(3, java.sql.Types.DATE);
        } else {
          pstmt.setTimestamp(3, new java.sql.Timestamp(trainingDTO.getEndTime().getTime()));
        }
        pstmt.setString(4, trainingDTO.getEncounterIen());
        pstmt.setString(5, "" + trainingDTO.getLocation());
        pstmt.setString(6, "" + trainingDTO.getFamilyPresentChar());
        pstmt.setString(7, trainingDTO.getTrainingSubject());
        pstmt.setString(8, trainingDTO.getGoalCode());
        pstmt.setString(9, "" + trainingDTO.getScore());
        pstmt.setString(10, "" + trainingDTO.getPlan());
        // Binds the key to the WHERE clause. If no row has this key, the update changes nothing
        // and no error is raised here.
        pstmt.setLong(11, primaryKey);
        pstmt.executeUpdate();
      }
    } catch (SQLException e) {
      log.error("Unable to save BROS Clinical Assessment Training Record: {}", primaryKey, e);
      throw new DAOUpdateException(
          "Unable to save BROS Clinical Assessment Training Record", e);
    } catch (KeyGenException e) {
      log.error("Unable to save BROS Clinical Assessment Training Record because we could not generate a key.", e);
      throw new DAOUpdateException(
          "Unable to generate a key with which to save BROS Clinical Assessment Training Record", e);
    } finally {
      DAOUtil.close(rset);
      DAOUtil.close(pstmt);
    }
    return primaryKey;
  }

  /**
   * Logs and always throws DAORemovalException, so no record is ever deleted through this DAO.
   */
  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {

    String func = "BROSClinicalAssessmentTrainingDAO.remove";

    log.error("not implemented.");
    throw new DAORemovalException(func + " not implemented.");

  }

  /**
   * @param assessmentKey The key of the parent assessment.
   * @param user The user requesting the information.
   * @param conn The database connection to use.
   * @return BaseDTO A Training record. If none are found, an empty transfer object will
   *         be returned.
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO getLatest(long assessmentKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = "BROSClinicalAssessmentTrainingDAO.getLatest";
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    BROSClinicalAssessmentTrainingDTO trainingRecord = null;
    try {
      // The combined query has two placeholders, both bound to the assessment key: the first
      // filters the outer select and the second the MAX subquery.
      pstmt = conn.prepareStatement(selectAllTrainingRecords + onlyTheLatestRecord);
      pstmt.setLong(1, assessmentKey);
      pstmt.setLong(2, assessmentKey);
      rset = pstmt.executeQuery();
      // Only the first row is used, so when several records tie for the latest start time, one of
      // them is returned and the others are dropped.
      if (rset.next()) {
        trainingRecord = populateSingleDTO(rset);
      }
    } catch (SQLException e) {
      log.error("Error getting latest BROS Clinical Assessment Training Record",e);
      throw new DAORetrievalException(
          "Unable to get latest BROS Clinical Assessment Training Record", e);
    } finally {
      DAOUtil.close(rset);
      DAOUtil.close(pstmt);
    }
    // With no records for the assessment, an empty DTO is returned rather than null, matching get.
    if (trainingRecord == null) {
      trainingRecord = new BROSClinicalAssessmentTrainingDTO();
    }
    return trainingRecord;
  }

  /**
   * @param assessmentKey The key of the parent assessment.
   * @param user The user requesting the information.
   * @param conn The database connection to use.
   * @return BaseDTO[] An array of Training records. If none are found, the array will be
   *         empty.
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO[] getByDateRange(long assessmentKey, java.util.Date startDate,
      java.util.Date endDate, UserDTO user, Connection conn) throws DAORetrievalException {
    String func = "BROSClinicalAssessmentTrainingDAO.getByDateRange";
    // validate params
    if (startDate == null) {
      log.error("startDate parameter was null!");
      throw new DAORetrievalException("Invalid startDate for date range");
    }
    if (endDate == null) {
      log.error("endDate parameter was null!");
      throw new DAORetrievalException("Invalid endDate for date range");
    }
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    ArrayList trainingRecords = new ArrayList();
    try {
      pstmt = conn.prepareStatement(selectAllTrainingRecords + onlyTheRecodrsInTheDateRange);
      pstmt.setLong(1, assessmentKey);
      // Parameter 1 is the assessment key from the base select; parameters 2 and 3 come from the
      // appended range filter, start before end.
      pstmt.setDate(2, new java.sql.Date(startDate.getTime()));
      pstmt.setDate(3, new java.sql.Date(endDate.getTime()));
      rset = pstmt.executeQuery();
      while (rset.next()) {
        trainingRecords.add(populateSingleDTO(rset));
      }
    } catch (SQLException e) {
      log.error(
          "Error getting BROS Clinical Assessment Training Records", e);
      throw new DAORetrievalException("Unable to get BROS Clinical Assessment Training Records",
          e);
    } finally {
      DAOUtil.close(rset);
      DAOUtil.close(pstmt);
    }
    return (BROSClinicalAssessmentTrainingDTO[]) trainingRecords
        .toArray(new BROSClinicalAssessmentTrainingDTO[trainingRecords.size()]);
  }

  /*
   * =======================================================================+
   * ===================== Private Methods ================================| +
   * =======================================================================
   */
  private BROSClinicalAssessmentTrainingDTO populateSingleDTO(ResultSet rset)
      throws SQLException {
    String func = "BROSClinicalAssessmentTrainingDAO.populateSingleDTO";
    BROSClinicalAssessmentTrainingDTO dto = new BROSClinicalAssessmentTrainingDTO();
    // Columns are read by name, so the select lists above may reorder columns without breaking
    // this mapping, but every name read here must appear in them.
    dto.setKey(rset.getLong("BROS_CLIN_ASMT_TRAIN_KEY"));
    dto.setAssessmentKey(rset.getLong("BROS_CLINICAL_ASSESSMENT_KEY"));
    dto.setStartTime(rset.getTimestamp("START_DATE_TIME"));
    dto.setEndTime(rset.getTimestamp("END_DATE_TIME"));
    dto.setEncounterIen(rset.getString("ENCOUNTER_IEN"));
    // Only the first character of these text columns is kept, matching the single values that save
    // writes into them.
    dto.setLocation((rset.getString("LOCATION")).charAt(0));
    dto.setFamilyPresentChar((rset.getString("FAMILY_PRESENT")).charAt(0));
    dto.setTrainingSubject(rset.getString("TRAINING_SUBJECT"));
    dto.setGoalCode(rset.getString("GOAL_CODE"));
    dto.setScore((rset.getString("SCORE")).charAt(0));
    dto.setPlan((rset.getString("PLAN")).charAt(0));
    return dto;
  }

}
