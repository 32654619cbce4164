/*
 * Wraps each LetterDAO call with timing, error logging and an audit entry written in finally under
 * division "ALL". The success flag and record count are set only after the DAO returns, so a
 * thrown exception is audited as a failure with 0 records and then rethrown as LetterDAOException
 * carrying the cause.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.dao.LetterDAO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.LetterDAOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry points for the institutions' letters. Every call writes one audit entry, failed or not;
 * DAO failures are reported as LetterDAOException.
 */
public class LetterManager {

  private static final Logger log = LogManager.getLogger(LetterManager.class);

  public static LetterDTO[] getAll(InstitutionDTO[] institutions, UserDTO user) throws LetterDAOException {
    int recordsFound = 0;
    boolean success = false;
    long startTime = System.currentTimeMillis();
    try {
      // Every letter of the given institutions is returned in one array, and its length becomes
      // the audited record count.
      LetterDTO[] letters = LetterDAO.getAll(institutions, user);
      recordsFound = letters.length;
      success = true;
      return letters;
    } catch (Exception e) {
      log.error("Unable to get letters", e);
      throw new LetterDAOException("Error retrieving the letters.", e);
    } finally {
      // The audit runs after the return value is computed or the exception is built, so its
      // runtime covers the whole DAO call.
      AuditTrail.tryLogTransaction(user, "ALL", "", "", "LETTER_GET_ALL", recordsFound,
          System.currentTimeMillis() - startTime, success, "", "");
    }
  }

  /**
   * Inserts the letter (key 0, the new key is set on it) or updates it.
   */
  public static void save(LetterDTO letter, UserDTO user) throws LetterDAOException {
    boolean success = false;
    long startTime = System.currentTimeMillis();
    try {
      LetterDAO.save(letter, user);
      success = true;
    } catch (Exception e) {
      // For a new letter the logged key is whatever the DTO held before the failed insert.
      log.error("Unable to save letter " + letter.getLetterKey(), e);
      throw new LetterDAOException("Error saving the letter.", e);
    } finally {
      // One record is counted per save, whether it inserted or updated.
      AuditTrail.tryLogTransaction(user, "ALL", "", "", "LETTER_SAVE", 1,
          System.currentTimeMillis() - startTime, success, "", "");
    }
  }
}
