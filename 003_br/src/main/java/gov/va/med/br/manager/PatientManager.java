/*
 * Wraps PatientDAO calls. Each entry point times the call, turns any exception into a logged
 * PatientDAOException through failure(), and audits in finally through audit(), which treats a
 * non-null result as success and its length as the record count. The result variable is assigned
 * only after the DAO returns, so an exception leaves it null and the audit records a failure with
 * 0 records. updatePatientDemographics is an instance method and audits its own way, counting the
 * input updates and requiring zero failures for success.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dao.PatientDAO;
import gov.va.med.br.dto.PatientAndHomeInstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientSearchDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry points for patient lookups and the demographic refresh. Every call writes one audit
 * entry, failed or not; DAO failures are reported as PatientDAOException.
 */
public class PatientManager {

  private static final Logger log = LogManager.getLogger(PatientManager.class);

  public static PatientSearchResultDTO[] search(PatientSearchDTO criteria, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientSearchResultDTO[] patients = null;
    try {
      patients = PatientDAO.search(criteria, user);
      return patients;
    } catch (Exception e) {
      // failure() returns the exception rather than throwing it, so the throw here lets the
      // compiler see the method ends.
      throw failure("Unable to search for patients", e);
    } finally {
      // A search with no hits returns an empty array, which audit() records as a success with 0
      // records.
      audit(user, "PATIENT_SEARCH", patients, startTime);
    }
  }

  public static PatientSearchResultDTO[] search(Long[] patientKeys, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientSearchResultDTO[] patients = null;
    try {
      patients = PatientDAO.search(patientKeys, user);
      return patients;
    } catch (Exception e) {
      throw failure("Unable to search for patients by key", e);
    } finally {
      audit(user, "PATIENT_SEARCH_BY_KEYS", patients, startTime);
    }
  }

  /**
   * @param icn used when patientKey is 0
   * @return the matching patients; the details (dependents, notes, diagnoses, ...) are loaded
   *         when exactly one matches
   */
  public static PatientDTO[] getByKeyOrICN(long patientKey, String icn, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientDTO[] patients = null;
    try {
      patients = PatientDAO.getByKeyOrICN(patientKey, icn, user);
      return patients;
    } catch (Exception e) {
      throw failure("Unable to get the patient", e);
    } finally {
      audit(user, "PATIENT_GET", patients, startTime);
    }
  }

  public static PatientDTO[] getByICN(String icn, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    // A patientKey of 0 makes getByKeyOrICN look the patient up by the ICN instead.
    return getByKeyOrICN(0, icn, user);
  }

  public static PatientSearchResultDTO[] getVistRoster(String[] institutionKeys, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientSearchResultDTO[] patients = null;
    try {
      patients = PatientDAO.getVistRoster(institutionKeys, user);
      return patients;
    } catch (Exception e) {
      throw failure("Unable to get the VIST roster", e);
    } finally {
      audit(user, "VIST_ROSTER_GET", patients, startTime);
    }
  }

  public static PatientAndHomeInstitutionDTO[] getAllPatientsAndHomeInstitutions(UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientAndHomeInstitutionDTO[] patients = null;
    try {
      patients = PatientDAO.getAllPatientsAndHomeInstitutions(user);
      return patients;
    } catch (Exception e) {
      throw failure("Unable to get all patients and their home institutions", e);
    } finally {
      audit(user, "PATIENT_GET_ALL_HOME_INSTITUTIONS", patients, startTime);
    }
  }

  /**
   * Stores the patient; a key of 0 adds it and registers it with the MPI.
   *
   * @return the patient's key
   */
  public static long save(PatientDTO patient, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    PatientDTO[] saved = null;
    try {
      long key = PatientDAO.save(patient, user);
      // The saved patient is wrapped in a one-element array only so audit() records success with 1
      // record. If PatientDAO.save throws, saved stays null and the audit shows a failure.
      saved = new PatientDTO[] {patient};
      return key;
    } catch (Exception e) {
      throw failure("Unable to save the patient", e);
    } finally {
      audit(user, "PATIENT_SAVE", saved, startTime);
    }
  }

  /**
   * @return the number of patients that could not be updated
   */
  public int updatePatientDemographics(PatientDemographicUpdateDTO[] updates, UserDTO user)
      throws PatientDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    // -1 marks that the DAO never returned, so the audit below reports failure.
    int failures = -1;
    try {
      failures = PatientDAO.updatePatientDemographics(updates, user);
      return failures;
    } catch (Exception e) {
      throw failure("Unable to update patient demographics", e);
    } finally {
      // The record count is the number of updates requested, or 0 for a null array. Success
      // requires failures == 0, so a call that returns 3 still audits as unsuccessful.
      AuditTrail.tryLogTransaction(AuditTransaction.builder().withUserDTO(user).withDivision("ALL")
          .withTransType("PATIENT_DEMOGRAPHICS_UPDATE")
          .withNumRecords(updates == null ? 0 : updates.length)
          .withRuntime(System.currentTimeMillis() - startTime).withSuccessful(failures == 0)
          .build());
    }
  }

  /**
   * Logs once and builds the exception with the same message, so the log and the exception text
   * match.
   */
  private static PatientDAOException failure(String message, Exception e) {
    log.error(message, e);
    return new PatientDAOException(message, e);
  }

  /** A null result marks a failed call. */
  private static void audit(UserDTO user, String transType, Object[] result, long startTime) {
    // Division is always "ALL" and no patient or text is attached, so patient entries are audited
    // only by type, count, runtime and outcome.
    AuditTrail.tryLogTransaction(AuditTransaction.builder().withUserDTO(user).withDivision("ALL")
        .withTransType(transType).withNumRecords(result == null ? 0 : result.length)
        .withRuntime(System.currentTimeMillis() - startTime).withSuccessful(result != null)
        .build());
  }
}
