/*
 * Runs referral jobs through ReferralManager on the seeded data, as the referral screens call
 * them. The tests cover the default search, search by criteria, and creating a referral with the
 * optimistic check on a stale copy. They also move a referral along its valid next statuses, add
 * notes, and read with a connection the caller owns. The code helper picks one status code by its
 * description from a list the manager returns.
 */
package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.ReferralsDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Referral jobs through ReferralManager, as the referral screens call them, on the seeded data.
 */
class ReferralManagerTest {

  /**
   * The first code with the given description is returned. get throws NoSuchElementException when
   * none matches, which fails the test.
   */
  static ReferralStatusCodeDTO code(ReferralStatusCodeDTO[] codes, String description) {
    return Arrays.stream(codes).filter(c -> c.getDescription().equals(description)).findFirst().get();
  }

  @Test
  void defaultSearchFindsTheReferralsPendingAtTheUsersInstitutions() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    List<ReferralBaseDTO> referrals = ReferralManager.getReferrals(user);
    // Seeded referral 2 appears exactly once in the default list.
    assertEquals(1, referrals.stream().filter(r -> r.getKey() == 2).count());
    for (ReferralBaseDTO referral : referrals) {
      // Every referral in the default list is referred to institution 5001 and is either Pending
      // or In Review.
      assertEquals(Long.valueOf(5001), referral.getReferredToInstitution().getId());
      assertTrue(Arrays.asList("Pending", "In Review").contains(referral.getCurrentStatusDescription()));
    }
  }

  @Test
  void searchByCriteria() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    ReferralSearchCriteriaDTO criteria = new ReferralSearchCriteriaDTO();
    criteria.addToInstitution(5003);
    // Only status key 6 is searched, combined with destination 5003, and referral 3 must be among
    // the results.
    criteria.setReferralStatusKeys(new long[] {6});
    List<ReferralBaseDTO> scheduled = ReferralManager.getReferrals(criteria, user);
    assertEquals(1, scheduled.stream().filter(r -> r.getKey() == 3).count());
    assertEquals("ZZTEST, DAYTON ONE", scheduled.get(0).getPatientName());
    // Only referrals 1 and 5 are counted among patient 1's referrals, so any other referrals of
    // that patient do not matter.
    assertEquals(2, ReferralManager.getReferralsForPatient(1, user).stream()
        .filter(r -> r.getKey() == 1 || r.getKey() == 5).count());
  }

  @Test
  void referralIsCreatedAndModifiedWithTheOptimisticCheck() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    // Service areas are read with an empty UserDTO.
    CodeDTO[] areas = CodeManager.getAllServiceAreas(new UserDTO());
    CodeDTO[] special = CodeManager.getValidCodesByType("referral_special_consideration", user)
        .getAllCodesOfType("referral_special_consideration", true);
    CodeDTO[] agencies = CodeManager.getAllAgencyTypes(user);
    assertEquals(4, areas.length);
    ReferralDTO referral = new ReferralDTO();
    referral.setPatientKey(2);
    referral.setReferralType(ReferralManager.getAllReferralTypes(user).get(0));
    referral.setAgencyType(agencies[0]);
    referral.setStartDate(new Date());
    referral.setReferredFromInstitution(InstitutionDAO.getInstitutionByKey("5001"));
    referral.setReferredToInstitution(InstitutionDAO.getInstitutionByKey("5003"));
    referral.setAreaInitiatingReferral(Arrays.stream(areas).filter(a -> a.getCode().equals("VIST")).findFirst().get());
    // The third special consideration code is used; it reads back with the description Polytrauma.
    referral.setSpecialCircumstance(new CodeDTO[] {special[2]});
    referral.setPreviousProgramType(new ReferralTypeDTO());
    ReferralStatusDTO pending = new ReferralStatusDTO();
    pending.setStatusCode(new ReferralStatusCodeDTO(1L));
    referral.addStatus(pending);
    long key = ReferralManager.saveReferral(referral, user);

    ReferralDTO saved = ReferralManager.getReferralByKey(key, user);
    assertEquals("Pending", saved.getCurrentStatus().getStatusCode().getDescription());
    assertEquals("ZZTEST", saved.getPatientDTO().getPatientInfo().getLastName());
    assertEquals("Polytrauma", saved.getSpecialCircumstance()[0].getDescription());
    assertEquals("VIST", saved.getAreaInitiatingReferral().getDescription());

    // The copy taken before the change keeps the old modified date and becomes the stale referral.
    ReferralDTO stale = new ReferralDTO(saved);
    saved.setAdmitDate(new Date());
    // The pause of over a second keeps the modified time written by the next save apart from the
    // stale copy's.
    Thread.sleep(1100);
    // Saving a copy of the changed referral updates it under the same key.
    assertEquals(key, ReferralManager.saveReferral(new ReferralDTO(saved), user));
    // The stale copy's modified date no longer matches, so saving it throws UserException.
    assertThrows(UserException.class, () -> ReferralManager.saveReferral(stale, user));
  }

  @Test
  void statusesAreChangedAlongTheValidNextStatuses() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    long referralKey = 3;
    // Seeded referral 3 is currently Scheduled and accepted.
    ReferralStatusDTO current = ReferralManager.getLatestReferralStatus(referralKey, user);
    assertEquals("Scheduled", current.getStatusCode().getDescription());
    assertEquals('Y', current.getAcceptedYN());
    // Admitted must be among the valid next statuses of Scheduled, or code fails the test.
    ReferralStatusCodeDTO admitted =
        code(ReferralManager.getValidNextStatusList(current.getStatusCode().getKey(), user), "Admitted");

    ReferralStatusDTO status = new ReferralStatusDTO();
    status.setReferralKey(referralKey);
    status.setStatusCode(admitted);
    // Accepted is set to Y here, yet the assertions below expect it dropped for an Admitted
    // status.
    status.setAcceptedYN('Y');
    assertTrue(ReferralManager.saveReferralStatus(status, user));

    List<ReferralStatusDTO> statuses = ReferralManager.getReferralStatues(referralKey, user);
    ReferralStatusDTO latest = statuses.get(statuses.size() - 1);
    assertEquals("Admitted", latest.getStatusCode().getDescription());
    // '\0' is the char default, meaning no accepted flag came back for this status.
    assertEquals('\0', latest.getAcceptedYN(), "accepted is kept for Offered and Scheduled only");
    // The new status is opened under the saving user's name.
    assertEquals("BRUSER, DAYTON", latest.getOpenByName());
    // Saving the new status gave the previous status a close date.
    assertNotNull(statuses.get(statuses.size() - 2).getCloseDate());
    assertEquals("Admitted", ReferralManager.getLatestReferralStatus(referralKey, user).getStatusCode().getDescription());

    ReferralStatusCodeDTO cancelled = code(ReferralManager.getAllStatusCodes(user), "Cancelled");
    assertTrue(Arrays.stream(ReferralManager.getStatusChangeReasons(cancelled.getKey(), user))
        .anyMatch(r -> r.getDescription().equals("Deceased")));
    // Service area key 1 yields 13 status codes.
    assertEquals(13, ReferralManager.getReferralStatusCodesByServiceAreas(user, new CodeDTO[] {new CodeDTO(1)}).length);
  }

  @Test
  void notesAreAddedAndRead() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    // The current institution is set to 5003 before the save, and its name appears in the notes
    // text read back.
    user.setInstitutionCurrent(InstitutionDAO.getInstitutionByKey("5003"));
    assertTrue(ReferralManager.saveReferralNotes(1, "Called the veteran.", user));
    String notes = ReferralManager.getReferralNotes(1, user);
    // The added text follows the seeded notes rather than replacing them.
    assertTrue(notes.startsWith("Veteran requests admission to the BRC."));
    assertTrue(notes.contains("Called the veteran.") && notes.contains("DAYTON VAMC"));
  }

  @Test
  void readingWithTheCallersConnectionLeavesItOpen() throws Exception {
    // The caller owns this connection: get must leave it open, and try-with-resources closes it at
    // the end.
    try (Connection conn = DBFactory.getDBConnection()) {
      ReferralDTO referral = (ReferralDTO) new ReferralsDAO().get(1, TestDatabase.staff("10001"), conn);
      assertEquals(1, referral.getKey());
      assertTrue(!conn.isClosed());
    }
  }
}
