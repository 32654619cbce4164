package gov.va.med.br.dao;

import gov.va.med.br.dto.UserDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * The pre/post reviews of a patient (PRE_POST_REVIEWS).
 */
public class PrePostReviewDAO {

  private static final String selectMaxReviewDate =
      "SELECT MAX(REVIEW_DATE) FROM PRE_POST_REVIEWS WHERE PATIENT_KEY = ?";

  /**
   * @return the date of the patient's newest pre/post review, or null
   */
  public static Date getMaxReviewDate(Connection conn, long patientKey, UserDTO user) throws SQLException {
    try (PreparedStatement pstmt = conn.prepareStatement(selectMaxReviewDate)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        return rset.next() ? rset.getDate(1) : null;
      }
    }
  }
}
