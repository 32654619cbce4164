/*
 * Reads the training rows of one clinical assessment and turns each into a TrainingDTO that
 * records only whether a training date is set. getAll works on a connection the caller supplies
 * and leaves it open. getConnection hands out a fresh one from DAOUtil for callers that need their
 * own. The rows arrive in training-type key order, so a record's position in the returned array is
 * the only link to its type, because nothing else is stored on the DTO.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.TrainingDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The training records of a clinical assessment (BRC_CLINICAL_ASMT_TRAINING, one per training
 * type); a record is complete once its training took place (it has a training date).
 */
public class TrainingDAO extends BaseDAO {

  private static final Logger log = LogManager.getLogger(TrainingDAO.class);

  /**
   * Sorting by training-type key keeps the array order stable between calls, since the DTOs carry
   * no type key of their own.
   */
  private static final String selectTraining = "SELECT TRAINING_DATE FROM BRC_CLINICAL_ASMT_TRAINING"
      + " WHERE BRC_CLINICAL_ASSESSMENT_KEY = ? ORDER BY BRC_CLIN_ASMT_TRAIN_TYPE_KEY";

  @Override
  public Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }

  @Override
  public TrainingDTO[] getAll(long assessmentKey, UserDTO user, Connection conn) throws DAORetrievalException {
    List<TrainingDTO> training = new ArrayList<>();
    // Only the statement and result set are closed here; the connection belongs to the caller and
    // stays open for its further work.
    try (PreparedStatement pstmt = conn.prepareStatement(selectTraining)) {
      pstmt.setLong(1, assessmentKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          TrainingDTO record = new TrainingDTO();
          // A row whose TRAINING_DATE is NULL gives complete = false, and any date gives true; the
          // date value itself is dropped.
          record.setComplete(rset.getDate(1) != null);
          training.add(record);
        }
      }
    } catch (SQLException e) {
      log.error("Unable to read the training of assessment " + assessmentKey, e);
      // The SQLException is logged with the assessment key and then wrapped, so callers only deal
      // with DAORetrievalException.
      throw new DAORetrievalException("Unable to read the training records.", e);
    }
    // An assessment with no training rows yields a zero-length array, never null.
    return training.toArray(new TrainingDTO[0]);
  }

  @Override
  public BaseDTO get(long key, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("TrainingDAO.get is not implemented.");
  }

  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("TrainingDAO.search is not implemented.");
  }

  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    throw new DAOUpdateException("Training records are saved through BRCClinicalAssessmentTrainingDAO.");
  }

  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    throw new DAORemovalException("TrainingDAO.remove is not implemented.");
  }
}
