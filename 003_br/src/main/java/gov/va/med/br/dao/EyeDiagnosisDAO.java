/*
 * Reads and replaces a patient's eye diagnosis in EYE_DIAGNOSES on a connection the caller
 * supplies, letting SQLException through unwrapped. Only rows of DIAGNOSIS_ORDER 1 are read or
 * inserted.
 */
package gov.va.med.br.dao;

import gov.va.med.br.bo.EyeDiagnosisListBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.UserDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A patient's eye diagnoses (EYE_DIAGNOSES, codes of VALID_CODES 'vision_loss'); DIAGNOSIS_ORDER 1
 * is the primary one.
 */
public class EyeDiagnosisDAO {

  private static final String selectPrimary = "SELECT vc.VALID_CODE_KEY, vc.CODE, vc.DESCRIPTION"
      + " FROM EYE_DIAGNOSES d JOIN VALID_CODES vc ON vc.VALID_CODE_KEY = d.VALID_CODE_KEY"
      + " WHERE d.PATIENT_KEY = ? AND d.DIAGNOSIS_ORDER = 1";
  private static final String deleteDiagnoses = "DELETE FROM EYE_DIAGNOSES WHERE PATIENT_KEY = ?";
  private static final String insertDiagnosis = "INSERT INTO EYE_DIAGNOSES (PATIENT_KEY, DIAGNOSIS_ORDER,"
      + " VALID_CODE_KEY) VALUES (?, 1, ?)";

  /**
   * @return the patient's diagnoses; an empty primary diagnosis when none is recorded
   */
  public static EyeDiagnosisListBO get(Connection conn, long patientKey) throws SQLException {
    EyeDiagnosisListBO diagnoses = new EyeDiagnosisListBO();
    try (PreparedStatement pstmt = conn.prepareStatement(selectPrimary)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        // Only the first row is taken if several rows share order 1.
        if (rset.next()) {
          diagnoses.setPrimaryEyeDiagnosis(new CodeDTO(rset.getLong(1), rset.getString(2), rset.getString(3)));
        }
      }
    }
    return diagnoses;
  }

  /**
   * Replaces the patient's diagnoses with these (none when null or without a primary code).
   */
  public static void save(EyeDiagnosisListBO diagnoses, long patientKey, UserDTO user, Connection conn)
      throws SQLException {
    try (PreparedStatement delete = conn.prepareStatement(deleteDiagnoses);
        PreparedStatement insert = conn.prepareStatement(insertDiagnosis)) {
      // Every row of the patient is deleted first, whatever its order, so a save with no usable
      // code leaves the patient with no diagnosis at all.
      delete.setLong(1, patientKey);
      delete.executeUpdate();
      // A code key of 0 or less counts as no selection; for example, key 0 deletes the rows
      // without inserting one.
      if (diagnoses != null && diagnoses.getPrimaryEyeDiagnosis() != null
          && diagnoses.getPrimaryEyeDiagnosis().getKey() > 0) {
        insert.setLong(1, patientKey);
        insert.setLong(2, diagnoses.getPrimaryEyeDiagnosis().getKey());
        insert.executeUpdate();
      }
    }
  }
}
