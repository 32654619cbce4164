/*
 * Reads wait list data for staff users. It finds the previous stay by an SSN, then saves a wait
 * list entry built from a loaded referral and locates it in an unfiltered search by its referral
 * key.
 */
package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dao.WaitlistDAO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.WaitListSummaryDTO;
import gov.va.med.br.dto.WaitlistSearchCriteriaDTO;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Wait list jobs: the previous stay by SSN, the search, and the save from a referral.
 */
class WaitListManagerTest {

  @Test
  void previousStayIsFoundBySsn() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    WaitListSummaryDTO previous = WaitListManager.getPreviousWaitlistBySSN("666000100", user);
    assertEquals("BRC Regular", previous.getProgramType());
    assertEquals(5, previous.getReferralKey());
  }

  @Test
  void entryIsSavedFromItsReferralAndFoundBySearch() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    ReferralDTO referral = ReferralManager.getReferralByKey(3, user);
    // The entry is built from referral 3 as read by staff 20001, and its save must return 1.
    assertEquals(1, new WaitlistDAO().save(new WaitListSummaryDTO(referral), user));

    // An empty WaitlistSearchCriteriaDTO puts no filter on the search, so at least five entries
    // come back. The new entry is picked out by referral key 3, and its status text must equal the
    // referral's current status description.
    WaitListSummaryDTO[] entries = WaitListManager.getIndividualWaitlist(new WaitlistSearchCriteriaDTO(), user);
    assertTrue(entries.length >= 5);
    WaitListSummaryDTO entry = Arrays.stream(entries).filter(e -> e.getReferralKey() == 3).findFirst().get();
    assertEquals(2, entry.getId());
    assertEquals(referral.getCurrentStatus().getStatusCode().getDescription(), entry.getAppStatus());
    assertNotNull(entry.getServicingInstitution());
  }
}
