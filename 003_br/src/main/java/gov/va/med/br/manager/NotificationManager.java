/*
 * Fetches a user's notifications through SecurityDAO and writes one audit entry for every call,
 * whether the lookup returns or throws. The entry is attributed to the caller, not to the user
 * whose notifications are read, and carries the record count, elapsed time and outcome.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dao.SecurityDAO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationManager {

    /**
     * Returns the DAO's list for forUser. If the DAO throws, the exception propagates after the
     * audit entry is written with success false and zero records.
     */
    public static List<NotificationDTO> getUserNotifications(UserDTO forUser, UserDTO caller) throws DAOConnectionException, SQLException {
        List<NotificationDTO> retVal = new ArrayList<NotificationDTO>();
        String trans_type = "USER_NOTIFICATION_GET";
        int recordsFound = 0;
        boolean success = false;
        long startTime=System.currentTimeMillis();
        try {
            retVal = SecurityDAO.getUserNotifications(forUser);
            recordsFound = retVal.size();
            success = true;
        }
        finally {
            // Runs in finally so both paths are audited; runtime counts from startTime, taken
            // before the DAO call, so a 120 ms lookup logs 120.
            AuditTrail.tryLogTransaction(AuditTransaction.builder()
                                         .withUserDTO(caller)
                                         .withDivision("ALL")
                                         .withStationNumber("")
                                         .withClinicName("")
                                         .withTransType(trans_type)
                                         .withNumRecords(recordsFound)
                                         .withRuntime(System.currentTimeMillis() - startTime)
                                         .withSuccessful(success)
                                         .withPatient("")
                                         .withText("")
                                         .build());
        }
        
        return retVal;
    }


}
