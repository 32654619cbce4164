package gov.va.med.br.auditing;

import gov.va.med.br.dto.UserDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the audit trail: one entry per transaction, at INFO, to the log4j2 logger named
 * {@value #AUDIT_LOGGER}, which the logging configuration routes to the audit log.
 */
public class AuditTrail {

  /** Name of the logger that receives the audit entries. */
  public static final String AUDIT_LOGGER = "AUDIT";

  private static final Logger audit = LogManager.getLogger(AUDIT_LOGGER);
  private static final Logger log = LogManager.getLogger(AuditTrail.class);

  private AuditTrail() {
  }

  /**
   * Writes one audit entry.
   *
   * @throws AuditTrailException when the entry cannot be written
   */
  public static void logTransaction(AuditTransaction transaction) throws AuditTrailException {
    try {
      UserDTO user = transaction.getUserDTO();
      audit.info("user={} name=\"{}\" division=\"{}\" station=\"{}\" clinic=\"{}\" type={}"
          + " records={} runtimeMs={} successful={} patient=\"{}\" text=\"{}\"",
          user == null ? "" : user.getUserKey(),
          user == null ? "" : user.getUserInfo().getPersonNameDefaultFormat(),
          transaction.getDivision(), transaction.getStationNumber(), transaction.getClinicName(),
          transaction.getTransType(), transaction.getNumRecords(), transaction.getRuntime(),
          transaction.getSuccessful(), transaction.getPatient(), transaction.getText());
    } catch (RuntimeException e) {
      throw new AuditTrailException("Unable to write the audit entry", e);
    }
  }

  /**
   * Writes one audit entry; a failure is only logged, so callers can use it in finally blocks.
   */
  public static void tryLogTransaction(AuditTransaction transaction) {
    try {
      logTransaction(transaction);
    } catch (AuditTrailException e) {
      log.error("Audit entry not written: " + e.getMessage(), e);
    }
  }

  /**
   * Writes one audit entry from its values; a failure is only logged.
   */
  public static void tryLogTransaction(UserDTO user, String division, String stationNumber,
      String clinicName, String transType, int numRecords, long runtime, boolean successful,
      String patient, String text) {
    tryLogTransaction(user, division, stationNumber, clinicName, transType, numRecords, runtime,
        String.valueOf(successful), patient, text);
  }

  /**
   * Writes one audit entry from its values, the success flag as text; a failure is only logged.
   */
  public static void tryLogTransaction(UserDTO user, String division, String stationNumber,
      String clinicName, String transType, int numRecords, long runtime, String successful,
      String patient, String text) {
    tryLogTransaction(AuditTransaction.builder().withUserDTO(user).withDivision(division)
        .withStationNumber(stationNumber).withClinicName(clinicName).withTransType(transType)
        .withNumRecords(numRecords).withRuntime(runtime).withSuccessful(successful)
        .withPatient(patient).withText(text).build());
  }
}
