/*
 * Reads and writes a patient's eye exams in EYE_EXAMS, whose six code columns hold VALID_CODES
 * keys. getAll joins each code column to VALID_CODES through a query built once at class load, and
 * turns every row into an EyeExamDTO with its codes, institution and create/modify stamps. save
 * inserts when the DTO key is 0, drawing a new key from EYE_EXAMS_SEQ, and otherwise updates the
 * row with that key. Both methods open and close their own connection and wrap SQL failures in
 * their DAO exceptions.
 */
package gov.va.med.br.dao;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeExamBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The eye exams of a patient (EYE_EXAMS; acuity, field, activity and diagnosis are VALID_CODES
 * keys).
 */
public class EyeExamDAO {

  private static final Logger log = LogManager.getLogger(EyeExamDAO.class);

  /** The code columns, in the order of the EyeExamBO constructor. */
  private static final String[] CODES = {"VISUAL_ACUITY_RIGHT_KEY", "VISUAL_ACUITY_LEFT_KEY",
      "VISUAL_FIELD_RIGHT_KEY", "VISUAL_FIELD_LEFT_KEY", "VISUAL_ACTIVITY_KEY", "EYE_DIAGNOSIS_KEY"};

  private static final String selectExams;
  static {
    StringBuilder sql = new StringBuilder("SELECT e.*");
    StringBuilder joins = new StringBuilder(" FROM EYE_EXAMS e");
    // Each code column gets its own alias, c0 to c5. For i = 0 this adds ", c0.CODE C0_CODE,
    // c0.DESCRIPTION C0_DESC" and " LEFT JOIN VALID_CODES c0 ON c0.VALID_CODE_KEY =
    // e.VISUAL_ACUITY_RIGHT_KEY", so getAll can read code i as Ci_CODE and Ci_DESC.
    for (int i = 0; i < CODES.length; i++) {
      sql.append(", c").append(i).append(".CODE C").append(i).append("_CODE, c").append(i)
          .append(".DESCRIPTION C").append(i).append("_DESC");
      // The LEFT JOIN keeps exams whose code columns are NULL; the joined CODE and DESCRIPTION
      // columns are then NULL as well.
      joins.append(" LEFT JOIN VALID_CODES c").append(i).append(" ON c").append(i)
          .append(".VALID_CODE_KEY = e.").append(CODES[i]);
    }
    // The exam key breaks ties, so exams on the same date keep a stable order with the newest key
    // first.
    selectExams = sql.append(joins)
        .append(" WHERE e.PATIENT_KEY = ? ORDER BY e.EXAM_DATE DESC, e.EYE_EXAM_KEY DESC").toString();
  }
  /**
   * Parameters 1 to 13 line up with updateExam, where the exam key is 13 in both, so save binds
   * them once; parameters 14 to 16 exist only here.
   */
  private static final String insertExam = "INSERT INTO EYE_EXAMS (INSTITUTION_KEY, EXAM_DATE,"
      + " VISUAL_ACUITY_RIGHT_KEY, VISUAL_ACUITY_LEFT_KEY, VISUAL_FIELD_RIGHT_KEY, VISUAL_FIELD_LEFT_KEY,"
      + " VISUAL_ACTIVITY_KEY, EYE_DIAGNOSIS_KEY, EXAM_PERFORMED_BY_VA, EXAM_NOTES, MODIFIED_BY, MODIFIED_DATE,"
      + " EYE_EXAM_KEY, PATIENT_KEY, CREATED_BY, CREATED_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  private static final String updateExam = "UPDATE EYE_EXAMS SET INSTITUTION_KEY = ?, EXAM_DATE = ?,"
      + " VISUAL_ACUITY_RIGHT_KEY = ?, VISUAL_ACUITY_LEFT_KEY = ?, VISUAL_FIELD_RIGHT_KEY = ?,"
      + " VISUAL_FIELD_LEFT_KEY = ?, VISUAL_ACTIVITY_KEY = ?, EYE_DIAGNOSIS_KEY = ?, EXAM_PERFORMED_BY_VA = ?,"
      + " EXAM_NOTES = ?, MODIFIED_BY = ?, MODIFIED_DATE = ? WHERE EYE_EXAM_KEY = ?";

  /**
   * @return the patient's exams, newest first; a code not recorded is an empty CodeDTO
   */
  public static EyeExamDTO[] getAll(long patientKey, UserDTO user)
      throws DAORetrievalException, DAOConnectionException {
    List<EyeExamDTO> exams = new ArrayList<>();
    try (Connection conn = DAOUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectExams)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          CodeDTO[] codes = new CodeDTO[CODES.length];
          for (int i = 0; i < CODES.length; i++) {
            // getLong gives 0 for a NULL column, which is how an unrecorded code is detected.
            long key = rset.getLong(CODES[i]);
            codes[i] = key == 0 ? new CodeDTO()
                : new CodeDTO(key, rset.getString("C" + i + "_CODE"), rset.getString("C" + i + "_DESC"));
          }
          // A NULL or empty flag becomes 'U'; otherwise only its first character is kept.
          String byVA = rset.getString("EXAM_PERFORMED_BY_VA");
          EyeExamBO exam = new EyeExamBO(rset.getDate("EXAM_DATE"), codes[0], codes[1], codes[2], codes[3],
              codes[4], codes[5], byVA == null || byVA.isEmpty() ? 'U' : byVA.charAt(0), rset.getString("EXAM_NOTES"));
          PatientDivisionDTO division = new PatientDivisionDTO();
          division.setPatientKey(patientKey);
          // The institution is looked up separately for each row by its key, which is read as a
          // string.
          division.setInstitution(InstitutionDAO.getInstitutionByKey(rset.getString("INSTITUTION_KEY")));
          exams.add(new EyeExamDTO(rset.getLong("EYE_EXAM_KEY"), exam, division, new CreateModifyBO(
              rset.getString("CREATED_BY"), rset.getTimestamp("CREATED_DATE"), rset.getString("MODIFIED_BY"),
              rset.getTimestamp("MODIFIED_DATE"))));
        }
      }
    } catch (SQLException e) {
      log.error("Unable to read the eye exams of patient " + patientKey, e);
      throw new DAORetrievalException("Unable to read the eye exams.", e);
    }
    return exams.toArray(new EyeExamDTO[0]);
  }

  /**
   * Inserts the exam (key 0) or updates it; codes that are null or have key 0 are stored as none.
   *
   * @return the key of the exam
   */
  public static long save(EyeExamDTO dto, UserDTO user) throws DAOUpdateException, DAOConnectionException {
    EyeExamBO exam = dto.getEyeExam();
    long key = dto.getKey();
    boolean insert = key == 0;
    CodeDTO[] codes = {exam.getVisualAcuityRight(), exam.getVisualAcuityLeft(), exam.getVisualFieldRight(),
        exam.getVisualFieldLeft(), exam.getVisualActivityCode(), exam.getEyeDiagnosisCode()};
    try (Connection conn = DAOUtil.getConnection();
        PreparedStatement pstmt = conn.prepareStatement(insert ? insertExam : updateExam)) {
      if (insert) {
        // The new key is taken on the same connection before binding, because it goes into
        // parameter 13.
        key = DAOUtil.getNextKey(conn, "EYE_EXAMS_SEQ");
      }
      Timestamp now = new Timestamp(System.currentTimeMillis());
      pstmt.setLong(1, dto.getPatientDivision().getInstitution().getId());
      DAOUtil.setPreparedStatementDateParameter(pstmt, 2, exam.getExamDate());
      // codes[i] goes to parameter 3 + i, so the array order must match the column order of both
      // statements, from 3 (acuity right) through 8 (diagnosis).
      for (int i = 0; i < codes.length; i++) {
        DAOUtil.setPreparedStatementLongValue(pstmt, 3 + i,
            codes[i] == null || codes[i].getKey() == 0 ? null : codes[i].getKey());
      }
      // The char is stored as a one-character string, which getAll reads back by its first
      // character.
      pstmt.setString(9, "" + exam.getExamPerformedByVA());
      pstmt.setString(10, exam.getExamNotes());
      pstmt.setLong(11, user.getUserKey());
      pstmt.setTimestamp(12, now);
      pstmt.setLong(13, key);
      if (insert) {
        pstmt.setLong(14, dto.getPatientDivision().getPatientKey());
        pstmt.setLong(15, user.getUserKey());
        pstmt.setTimestamp(16, now);
      }
      // An update that changes zero rows means the key does not exist. This DAOUpdateException is
      // not one of the caught types, so it leaves the method unchanged.
      if (pstmt.executeUpdate() != 1) {
        throw new DAOUpdateException("Eye exam " + key + " not found.");
      }
      return key;
    } catch (SQLException | KeyGenException e) {
      log.error("Unable to save the eye exam " + key, e);
      throw new DAOUpdateException("Unable to save the eye exam.", e);
    }
  }
}
