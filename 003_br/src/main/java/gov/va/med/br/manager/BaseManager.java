package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dto.UserDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the managers: writes their audit entries. A failure to write one is only logged, so
 * the managers can audit in finally blocks.
 */
public class BaseManager {

  private static final Logger log = LogManager.getLogger(BaseManager.class);

  protected static void auditTransaction(AuditTransaction transaction) {
    AuditTrail.tryLogTransaction(transaction);
  }

  /**
   * @param func the calling method, for the debug log
   * @param success "Y" or "N"
   */
  protected static void auditTransaction(String func, UserDTO user, String division,
      String stationNumber, String clinicName, String transType, int numRecords, long runtime,
      String success, String patient, String text) {
    log.debug("{}: audit {} success={}", func, transType, success);
    AuditTrail.tryLogTransaction(user, division, stationNumber, clinicName, transType, numRecords,
        runtime, success, patient, text);
  }
}
