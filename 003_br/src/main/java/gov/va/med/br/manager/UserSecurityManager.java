package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dao.SecurityDAO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.SecurityDAOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry points for a user's notifications and preferences. Every call writes one audit entry,
 * failed or not; DAO failures are reported as SecurityDAOException.
 */
public class UserSecurityManager {

  private static final Logger log = LogManager.getLogger(UserSecurityManager.class);

  /**
   * Deletes a notification; no check ties it to the caller.
   *
   * @return the number of notifications deleted (0 or 1)
   */
  public static int deleteUserNotification(long notificationKey, UserDTO caller)
      throws SecurityDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    int deleted = -1;
    try {
      deleted = SecurityDAO.deleteUserNotification(notificationKey, caller);
      return deleted;
    } catch (Exception e) {
      log.error("Unable to delete notification " + notificationKey, e);
      throw new SecurityDAOException("Unable to delete the notification.", e);
    } finally {
      audit(caller, "USER_NOTIFICATION_DELETE", deleted, startTime);
    }
  }

  /**
   * Replaces the user's preference of this type; a null preference only removes it.
   *
   * @param preference a serializable value that SafeClasses admits when it is read back
   * @return the number of preferences stored (0 or 1)
   */
  public static int savePreference(UserDTO user, UserDTO caller, String type, Object preference)
      throws SecurityDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    int saved = -1;
    try {
      saved = SecurityDAO.savePreference(user, caller, type, preference);
      return saved;
    } catch (Exception e) {
      log.error("Unable to save preference " + type, e);
      throw new SecurityDAOException("Unable to save the preference.", e);
    } finally {
      audit(caller, "USER_PREFERENCE_SAVE", saved, startTime);
    }
  }

  /**
   * @return the user's preference of this type, or null when none is saved
   */
  public static Object getPreference(UserDTO user, UserDTO caller, String type)
      throws SecurityDAOException, AuditTrailException {
    long startTime = System.currentTimeMillis();
    int found = -1;
    try {
      Object preference = SecurityDAO.getPreference(user, caller, type);
      found = preference == null ? 0 : 1;
      return preference;
    } catch (Exception e) {
      log.error("Unable to read preference " + type, e);
      throw new SecurityDAOException("Unable to read the preference.", e);
    } finally {
      audit(caller, "USER_PREFERENCE_GET", found, startTime);
    }
  }

  /** A negative count marks a failed call. */
  private static void audit(UserDTO caller, String transType, int count, long startTime)
      throws AuditTrailException {
    AuditTrail.logTransaction(AuditTransaction.builder().withUserDTO(caller).withDivision("ALL")
        .withTransType(transType).withNumRecords(Math.max(count, 0))
        .withRuntime(System.currentTimeMillis() - startTime).withSuccessful(count >= 0).build());
  }
}
