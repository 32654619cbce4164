/*
 * Wraps each EyeExamDAO call with timing, error logging and an audit entry written in finally.
 * success turns true only after the DAO returns, so any exception, checked or runtime, leaves it
 * false for the audit before being rethrown as EyeExamDAOException with the original cause.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.dao.EyeExamDAO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.EyeExamDAOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry points for a patient's eye exams. Every call writes one audit entry, failed or not; DAO
 * failures are reported as EyeExamDAOException.
 */
public class EyeExamManager {

  private static final Logger log = LogManager.getLogger(EyeExamManager.class);

  public static EyeExamDTO[] getAll(long patientKey, UserDTO user) throws EyeExamDAOException {
    // Stays 0 when the DAO throws, so a failed read is audited with no records.
    int recordsFound = 0;
    boolean success = false;
    long startTime = System.currentTimeMillis();
    try {
      EyeExamDTO[] exams = EyeExamDAO.getAll(patientKey, user);
      recordsFound = exams.length;
      success = true;
      return exams;
    } catch (Exception e) {
      log.error("Unable to get the eye exams of patient " + patientKey, e);
      throw new EyeExamDAOException("Error retrieving the eye exam records.", e);
    } finally {
      // Division, station, clinic, patient and text are passed as empty strings for eye-exam
      // reads.
      AuditTrail.tryLogTransaction(user, "", "", "", "EYE_EXAM_GET_ALL", recordsFound,
          System.currentTimeMillis() - startTime, success, "", "");
    }
  }

  /**
   * Inserts the exam (key 0) or updates it.
   */
  public static void save(EyeExamDTO exam, UserDTO user) throws EyeExamDAOException {
    boolean success = false;
    long startTime = System.currentTimeMillis();
    try {
      EyeExamDAO.save(exam, user);
      success = true;
    } catch (Exception e) {
      // exam.getKey() is 0 here when a new exam failed to insert.
      log.error("Unable to save the eye exam " + exam.getKey(), e);
      throw new EyeExamDAOException("Error saving the eye exam record.", e);
    } finally {
      // The record count is fixed at 1 whether the exam was inserted or updated.
      AuditTrail.tryLogTransaction(user, "", "", "", "EYE_EXAM_SAVE", 1,
          System.currentTimeMillis() - startTime, success, "", "");
    }
  }
}
