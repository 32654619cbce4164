/*
 * Reads and writes a patient's VIST annual reviews. getAll joins each review row to VALID_CODES
 * three times and builds the status, type and location CodeDTOs through code(). It also looks up
 * the institution through InstitutionDAO and wraps the audit columns in a CreateModifyBO. save
 * turns those CodeDTOs back into nullable keys through key(), then either inserts under a new
 * sequence key or updates by key. getAll and save each open their own connection from DAOUtil,
 * while getMaxReviewDate runs on the caller's connection and leaves it open.
 */
package gov.va.med.br.dao;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.VistAnnualReviewBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The VIST annual reviews of a patient (VIST_ANNUAL_REVIEWS; status, type and location are
 * VALID_CODES keys). save does not commit: it runs inside the caller's transaction.
 */
public class VistAnnualReviewDAO {

  private static final Logger log = LogManager.getLogger(VistAnnualReviewDAO.class);

  /**
   * LEFT JOINs keep a review whose code key is NULL or matches no VALID_CODES row; the ST_, TY_
   * and LO_ column aliases are the prefixes code() reads. Reviews on the same date come back with
   * the higher key first.
   */
  private static final String selectReviews = "SELECT r.*, st.CODE ST_CODE, st.DESCRIPTION ST_DESC,"
      + " ty.CODE TY_CODE, ty.DESCRIPTION TY_DESC, lo.CODE LO_CODE, lo.DESCRIPTION LO_DESC"
      + " FROM VIST_ANNUAL_REVIEWS r LEFT JOIN VALID_CODES st ON st.VALID_CODE_KEY = r.STATUS_KEY"
      + " LEFT JOIN VALID_CODES ty ON ty.VALID_CODE_KEY = r.TYPE_KEY"
      + " LEFT JOIN VALID_CODES lo ON lo.VALID_CODE_KEY = r.LOCATION_KEY"
      + " WHERE r.PATIENT_KEY = ? ORDER BY r.REVIEW_DATE DESC, r.VIST_ANNUAL_REVIEW_KEY DESC";
  private static final String selectMaxReviewDate =
      "SELECT MAX(REVIEW_DATE) FROM VIST_ANNUAL_REVIEWS WHERE PATIENT_KEY = ?";
  /**
   * The first eight columns match the SET list of updateReview in order, so parameters 1 to 8 bind
   * identically for both statements. Parameter 9 is the key, the inserted column here and the
   * WHERE value there, and only an insert binds 10 to 12.
   */
  private static final String insertReview = "INSERT INTO VIST_ANNUAL_REVIEWS (INSTITUTION_KEY, REVIEW_DATE,"
      + " STATUS_KEY, TYPE_KEY, LOCATION_KEY, ELIGIBILITY_ON_REVIEW_DATE, MODIFIED_BY, MODIFIED_DATE,"
      + " VIST_ANNUAL_REVIEW_KEY, PATIENT_KEY, CREATED_BY, CREATED_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  private static final String updateReview = "UPDATE VIST_ANNUAL_REVIEWS SET INSTITUTION_KEY = ?, REVIEW_DATE = ?,"
      + " STATUS_KEY = ?, TYPE_KEY = ?, LOCATION_KEY = ?, ELIGIBILITY_ON_REVIEW_DATE = ?, MODIFIED_BY = ?,"
      + " MODIFIED_DATE = ? WHERE VIST_ANNUAL_REVIEW_KEY = ?";

  /**
   * @return the patient's reviews, newest first
   */
  public static VistAnnualReviewDTO[] getAll(long patientKey, UserDTO user)
      throws DAORetrievalException, DAOConnectionException {
    List<VistAnnualReviewDTO> reviews = new ArrayList<>();
    try (Connection conn = DAOUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectReviews)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          // Each code() call reads its key column and, when set, the joined code and description
          // under its own prefix.
          VistAnnualReviewBO review = new VistAnnualReviewBO(rset.getDate("REVIEW_DATE"),
              code(rset, "STATUS_KEY", "ST_"), code(rset, "TYPE_KEY", "TY_"), code(rset, "LOCATION_KEY", "LO_"),
              rset.getString("ELIGIBILITY_ON_REVIEW_DATE"));
          PatientDivisionDTO division = new PatientDivisionDTO();
          division.setPatientKey(patientKey);
          // The institution is resolved by a separate InstitutionDAO lookup for every row.
          division.setInstitution(InstitutionDAO.getInstitutionByKey(rset.getString("INSTITUTION_KEY")));
          CreateModifyBO createModify = new CreateModifyBO(rset.getString("CREATED_BY"),
              rset.getTimestamp("CREATED_DATE"), rset.getString("MODIFIED_BY"), rset.getTimestamp("MODIFIED_DATE"));
          reviews.add(new VistAnnualReviewDTO(rset.getLong("VIST_ANNUAL_REVIEW_KEY"), review, division, createModify));
        }
      }
    } catch (SQLException e) {
      log.error("Unable to read the VIST annual reviews of patient " + patientKey, e);
      throw new DAORetrievalException("Unable to read the VIST annual reviews.", e);
    }
    return reviews.toArray(new VistAnnualReviewDTO[0]);
  }

  /**
   * Inserts the review (key 0) or updates it, on a connection of the caller's transaction.
   *
   * @return the key of the review
   */
  public static long save(VistAnnualReviewDTO dto, UserDTO user)
      throws DAOUpdateException, DAOConnectionException {
    VistAnnualReviewBO review = dto.getVistAnnualReview();
    long key = dto.getVistAnnualReviewKey();
    // A key of 0 marks a review not yet stored; any other value is updated in place.
    boolean insert = key == 0;
    try (Connection conn = DAOUtil.getConnection();
        PreparedStatement pstmt = conn.prepareStatement(insert ? insertReview : updateReview)) {
      if (insert) {
        // The sequence key must be fetched before binding, because parameter 9 carries it into the
        // insert.
        key = DAOUtil.getNextKey(conn, "VIST_ANNUAL_REVIEWS_SEQ");
      }
      // One timestamp serves both MODIFIED_DATE and, on insert, CREATED_DATE, so a new row has
      // identical created and modified times.
      Timestamp now = new Timestamp(System.currentTimeMillis());
      pstmt.setLong(1, dto.getPatientDivision().getInstitution().getId());
      DAOUtil.setPreparedStatementDateParameter(pstmt, 2, review.getReviewDate());
      // key() turns an empty or missing CodeDTO into null rather than 0 for the DAOUtil helper.
      DAOUtil.setPreparedStatementLongValue(pstmt, 3, key(review.getStatusCode()));
      DAOUtil.setPreparedStatementLongValue(pstmt, 4, key(review.getTypeCode()));
      DAOUtil.setPreparedStatementLongValue(pstmt, 5, key(review.getLocationCode()));
      pstmt.setString(6, review.getEligibilityOnReviewDate());
      pstmt.setLong(7, user.getUserKey());
      pstmt.setTimestamp(8, now);
      pstmt.setLong(9, key);
      if (insert) {
        pstmt.setLong(10, dto.getPatientDivision().getPatientKey());
        pstmt.setLong(11, user.getUserKey());
        pstmt.setTimestamp(12, now);
      }
      // An update of a key with no row affects 0 rows and ends here. This DAOUpdateException is
      // not an SQLException, so it passes the catch below unchanged.
      if (pstmt.executeUpdate() != 1) {
        throw new DAOUpdateException("VIST annual review " + key + " not found.");
      }
      return key;
    } catch (SQLException | KeyGenException e) {
      log.error("Unable to save the VIST annual review " + key, e);
      throw new DAOUpdateException("Unable to save the VIST annual review.", e);
    }
  }

  /**
   * @return the date of the patient's newest review, or null
   */
  public static Date getMaxReviewDate(Connection conn, long patientKey, UserDTO user) throws SQLException {
    try (PreparedStatement pstmt = conn.prepareStatement(selectMaxReviewDate)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        // MAX over no rows still returns one row holding NULL, so a patient without reviews gets
        // null from getDate.
        return rset.next() ? rset.getDate(1) : null;
      }
    }
  }

  /**
   * JDBC getLong returns 0 for SQL NULL, so a missing code key yields an empty CodeDTO instead of
   * one with a null code and description.
   */
  private static CodeDTO code(ResultSet rset, String keyColumn, String prefix) throws SQLException {
    long key = rset.getLong(keyColumn);
    return key == 0 ? new CodeDTO()
        : new CodeDTO(key, rset.getString(prefix + "CODE"), rset.getString(prefix + "DESC"));
  }

  /**
   * The reverse of code(): a null CodeDTO, or one with key 0, becomes null so the column is not
   * bound to 0.
   */
  private static Long key(CodeDTO code) {
    return code == null || code.getKey() == 0 ? null : code.getKey();
  }
}
