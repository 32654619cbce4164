/*
 * Keeps one PATIENT_ADT row per patient ICN current. save binds the DTO's fields into an UPDATE
 * and falls back to an INSERT only when no row matched, so the first save for an ICN creates the
 * row and later saves overwrite it. Both statements go through the private execute helper, which
 * needs their parameters in the same order. The caller supplies and owns the connection, and SQL
 * failures come back as DAOUpdateException.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.AdtDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The current admission/discharge/transfer data of patients (PATIENT_ADT, one row per ICN), as
 * the nightly demographic refresh reads it from VistA.
 */
public class AdtDAO extends BaseDAO {

  private static final Logger log = LogManager.getLogger(AdtDAO.class);

  /**
   * The parameter order matches insertAdt exactly, with the ICN last at 12, so execute can bind
   * either statement.
   */
  private static final String updateAdt = "UPDATE PATIENT_ADT SET SERVICE = ?, WARD_LOCATION = ?, ROOM_BED = ?,"
      + " TREATING_SPECIALTY = ?, PROVIDER = ?, ATTENDING_PHYSICIAN = ?, LODGER_WARD_LOCATION = ?,"
      + " CURRENT_MOVEMENT_DATE = ?, ADMISSION_DATE = ?, DISCHARGE_DATE = ?, MODIFIED_DATE = ? WHERE PATIENT_ICN = ?";
  private static final String insertAdt = "INSERT INTO PATIENT_ADT (SERVICE, WARD_LOCATION, ROOM_BED,"
      + " TREATING_SPECIALTY, PROVIDER, ATTENDING_PHYSICIAN, LODGER_WARD_LOCATION, CURRENT_MOVEMENT_DATE,"
      + " ADMISSION_DATE, DISCHARGE_DATE, MODIFIED_DATE, PATIENT_ICN) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Delegates to DAOUtil, the same source that AbstractBaseDAO.getConnection uses.
   */
  @Override
  public Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }

  /**
   * Stores the patient's ADT data in place of what was stored for its ICN; data without an ICN is
   * skipped.
   *
   * @return 0: the row is keyed by the ICN
   */
  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    AdtDTO adt = (AdtDTO) dto;
    if (adt.getPatientIcn() == null || adt.getPatientIcn().isEmpty()) {
      return 0; // VistA did not find the patient: no ADT data to store
    }
    try {
      // An update count of 0 means no row exists yet for this ICN, as for a patient stored for the
      // first time, so the same values are inserted instead.
      if (execute(conn, updateAdt, adt) == 0) {
        execute(conn, insertAdt, adt);
      }
      return 0;
    } catch (SQLException e) {
      // The ICN is logged for tracing, and the SQLException stays the cause of the
      // DAOUpdateException.
      log.error("Unable to save the ADT data of patient " + adt.getPatientIcn(), e);
      throw new DAOUpdateException("Unable to save the ADT data.", e);
    }
  }

  /**
   * Returns the affected row count. The ADT dates go through DAOUtil's date setter, and
   * MODIFIED_DATE is set to the current time of each call, not to a value from the DTO.
   */
  private static int execute(Connection conn, String sql, AdtDTO adt) throws SQLException {
    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
      pstmt.setString(1, adt.getService());
      pstmt.setString(2, adt.getWardLocation());
      pstmt.setString(3, adt.getRoomBed());
      pstmt.setString(4, adt.getTreatingSpecialty());
      pstmt.setString(5, adt.getProvider());
      pstmt.setString(6, adt.getAttendingPhysician());
      pstmt.setString(7, adt.getLodgerWardLocation());
      DAOUtil.setPreparedStatementDateParameter(pstmt, 8, adt.getCurrentMovementDate());
      DAOUtil.setPreparedStatementDateParameter(pstmt, 9, adt.getAdmissionDate());
      DAOUtil.setPreparedStatementDateParameter(pstmt, 10, adt.getDischargeDate());
      pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
      pstmt.setString(12, adt.getPatientIcn());
      return pstmt.executeUpdate();
    }
  }

  @Override
  public BaseDTO[] getAll(long parentKey, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("AdtDAO.getAll is not implemented.");
  }

  @Override
  public BaseDTO get(long key, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("AdtDAO.get is not implemented.");
  }

  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("AdtDAO.search is not implemented.");
  }

  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    throw new DAORemovalException("AdtDAO.remove is not implemented.");
  }
}
