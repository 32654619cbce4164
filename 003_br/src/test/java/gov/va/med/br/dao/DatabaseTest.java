/*
 * Checks that DBFactory hands out an open connection to the seeded database and that real reads
 * run on it. Those reads are a referral search by originating institution through ReferralManager
 * and the user's notifications through SecurityDAO.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.manager.ReferralManager;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The program's database: DBFactory opens the seeded database, and the real DAOs read
 * it.
 */
class DatabaseTest {

  @Test
  void referralSearchAndNotificationReadRunOnTheSeededDatabase() throws Exception {
    // Only the open state is checked; try-with-resources then closes the connection.
    try (Connection conn = DBFactory.getDBConnection()) {
      assertFalse(conn.isClosed());
    }
    UserDTO user = TestDatabase.staff("10001");
    ReferralSearchCriteriaDTO criteria = new ReferralSearchCriteriaDTO();
    criteria.addFromInstitution(5001);
    List<ReferralBaseDTO> referrals = ReferralManager.getReferrals(criteria, user);
    assertTrue(referrals.stream().anyMatch(r -> r.getKey() == 5 && r.getCurrentStatusDescription().equals("Completed")));
    // The first referral returned must come from institution 5001, the only institution added to
    // the criteria.
    assertEquals("CHEYENNE VAMC", referrals.get(0).getReferredFromInstitution().getName());

    NotificationDTO[] notes = SecurityDAO.getUserNotifications(user, user);
    assertTrue(notes.length >= 2);
    // Only the first two notifications are compared, as a spot check that the list is sorted by
    // title in ascending order.
    assertTrue(notes[0].getTitle().compareTo(notes[1].getTitle()) <= 0, "ordered by title");
  }
}
