/*
 * Records which institution's roster a patient was added to. A PATIENT_DIVISION row links the
 * patient to the institution, and a PATIENT_ADDED row points at that division. get follows the
 * link back to the institution key and resolves it through InstitutionDAO. save finds or creates
 * the division, then updates or inserts the PATIENT_ADDED row. Both methods work on the caller's
 * connection and neither commits nor closes it; getConnection hands out a new connection from
 * DAOUtil for callers that need one.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The institution whose roster a patient was added to: PATIENT_ADDED points at the patient's
 * PATIENT_DIVISION row of that institution.
 */
public class PatientAddedDAO extends BaseDAO {

  private static final Logger log = LogManager.getLogger(PatientAddedDAO.class);

  /**
   * The join turns the stored division key into an institution key, so get never reads
   * PATIENT_DIVISION_KEY itself.
   */
  private static final String selectAdded = "SELECT pd.INSTITUTION_KEY FROM PATIENT_ADDED pa"
      + " JOIN PATIENT_DIVISION pd ON pd.PATIENT_DIVISION_KEY = pa.PATIENT_DIVISION_KEY WHERE pa.PATIENT_KEY = ?";
  private static final String selectDivision = "SELECT PATIENT_DIVISION_KEY FROM PATIENT_DIVISION"
      + " WHERE PATIENT_KEY = ? AND INSTITUTION_KEY = ?";
  private static final String insertDivision = "INSERT INTO PATIENT_DIVISION (PATIENT_DIVISION_KEY, PATIENT_KEY,"
      + " INSTITUTION_KEY) VALUES (?, ?, ?)";
  private static final String updateAdded = "UPDATE PATIENT_ADDED SET PATIENT_DIVISION_KEY = ? WHERE PATIENT_KEY = ?";
  private static final String insertAdded =
      "INSERT INTO PATIENT_ADDED (PATIENT_DIVISION_KEY, PATIENT_KEY) VALUES (?, ?)";

  @Override
  public Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }

  /**
   * @return the patient's PatientAddedDTO, or null when the patient is on no roster
   */
  @Override
  public BaseDTO get(long patientKey, UserDTO user, Connection conn) throws DAORetrievalException {
    try (PreparedStatement pstmt = conn.prepareStatement(selectAdded)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        // Only the first row is read; with no row at all, the patient is on no roster.
        if (!rset.next()) {
          return null;
        }
        PatientAddedDTO added = new PatientAddedDTO();
        added.setPatientKey(patientKey);
        added.setInstitution(InstitutionDAO.getInstitutionByKey(rset.getString(1)));
        return added;
      }
    } catch (SQLException e) {
      log.error("Unable to read the roster of patient " + patientKey, e);
      throw new DAORetrievalException("Unable to read the roster of the patient.", e);
    }
  }

  /**
   * Puts the patient on the roster of the DTO's institution (nothing when it has none).
   *
   * @return the key of the patient's division at that institution, or 0
   */
  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    PatientAddedDTO added = (PatientAddedDTO) dto;
    // A missing institution or an id of 0 writes nothing and returns 0, so no division is created
    // when no institution was chosen.
    if (added.getInstitution() == null || added.getInstitution().getId() == 0) {
      return 0;
    }
    try (PreparedStatement select = conn.prepareStatement(selectDivision)) {
      select.setLong(1, added.getPatientKey());
      select.setLong(2, added.getInstitution().getId());
      long divisionKey;
      try (ResultSet rset = select.executeQuery()) {
        // A value of 0 here means that no division row of this patient at this institution was
        // found.
        divisionKey = rset.next() ? rset.getLong(1) : 0;
      }
      // A missing division is inserted first, so that PATIENT_ADDED can point at its key.
      if (divisionKey == 0) {
        divisionKey = DAOUtil.getNextKey(conn, "PATIENT_DIVISION_SEQ");
        execute(conn, insertDivision, divisionKey, added.getPatientKey(), added.getInstitution().getId());
      }
      // The update runs first, and the insert only when no row changed. A patient already on a
      // roster is moved to this division instead of getting a second PATIENT_ADDED row. For
      // example, a patient added at one institution and then saved with another keeps a single
      // row, now pointing at the second division.
      if (execute(conn, updateAdded, divisionKey, added.getPatientKey()) == 0) {
        execute(conn, insertAdded, divisionKey, added.getPatientKey());
      }
      return divisionKey;
    } catch (SQLException | KeyGenException e) {
      log.error("Unable to save the roster of patient " + added.getPatientKey(), e);
      throw new DAOUpdateException("Unable to save the roster of the patient.", e);
    }
  }

  @Override
  public BaseDTO[] getAll(long parentKey, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("PatientAddedDAO.getAll is not implemented.");
  }

  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("PatientAddedDAO.search is not implemented.");
  }

  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    throw new DAORemovalException("PatientAddedDAO.remove is not implemented.");
  }

  /**
   * Binds the longs to the placeholders in order, starting at 1, and returns the number of rows
   * changed; the statement is closed but the connection is not.
   */
  private static int execute(Connection conn, String sql, long... params) throws SQLException {
    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        pstmt.setLong(i + 1, params[i]);
      }
      return pstmt.executeUpdate();
    }
  }
}
