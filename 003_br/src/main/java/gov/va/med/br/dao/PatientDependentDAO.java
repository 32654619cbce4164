/*
 * Reads and replaces the PATIENT_DEPENDENTS rows of one patient on the caller's connection, which
 * neither method commits or closes. SQLException and KeyGenException pass on to the caller.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.DependentDTO;
import gov.va.med.br.dto.UserDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The dependents of a patient (PATIENT_DEPENDENTS).
 */
public class PatientDependentDAO {

  private static final String selectDependents = "SELECT DEPENDENT_KEY FROM PATIENT_DEPENDENTS"
      + " WHERE PATIENT_KEY = ? ORDER BY DEPENDENT_KEY";
  private static final String deleteDependents = "DELETE FROM PATIENT_DEPENDENTS WHERE PATIENT_KEY = ?";
  private static final String insertDependent = "INSERT INTO PATIENT_DEPENDENTS (DEPENDENT_KEY, PATIENT_KEY)"
      + " VALUES (?, ?)";

  /**
   * Builds one DependentDTO per row, in DEPENDENT_KEY order; the DTOs carry no column values.
   */
  public static DependentDTO[] get(Connection conn, long patientKey, UserDTO user) throws SQLException {
    List<DependentDTO> dependents = new ArrayList<>();
    try (PreparedStatement pstmt = conn.prepareStatement(selectDependents)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          dependents.add(new DependentDTO());
        }
      }
    }
    return dependents.toArray(new DependentDTO[0]);
  }

  /**
   * Replaces the patient's dependents with these.
   */
  public static void save(List<DependentDTO> dependents, long patientKey, UserDTO user, Connection conn)
      throws SQLException, KeyGenException {
    try (PreparedStatement delete = conn.prepareStatement(deleteDependents);
        PreparedStatement insert = conn.prepareStatement(insertDependent)) {
      // Every existing row of the patient is deleted first, so an empty list leaves the patient
      // with no dependents.
      delete.setLong(1, patientKey);
      delete.executeUpdate();
      for (int i = 0; i < dependents.size(); i++) {
        // The size of the list sets how many rows are inserted, each with a new
        // PATIENT_DEPENDENTS_SEQ key.
        insert.setLong(1, DAOUtil.getNextKey(conn, "PATIENT_DEPENDENTS_SEQ"));
        insert.setLong(2, patientKey);
        insert.executeUpdate();
      }
    }
  }
}
