/*
 * Drives patient lookups and updates through PatientManager and PatientDAO on the seeded data. The
 * tests cover search by partial name and SSN, lookup by ICN or key, the VIST roster, the
 * modified-date check on save, and inactivation with reactivation. A final flow adds a new
 * patient, then sends MPI-style ICN messages that first replace its ICN and then mark it as
 * merged. It opens a referral for the patient and sets a date of death, which inactivates the
 * patient, cancels the referral and adds two notifications.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.bo.CodeBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientSearchDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.manager.ReferralManager;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Patient jobs through PatientManager and PatientDAO on the seeded data.
 */
class PatientDAOTest {

  @Test
  void patientsAreFoundByNameAndSsnAndReadWithTheirDetails() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    PatientSearchDTO criteria = new PatientSearchDTO();
    // Lower case still finds the seeded last name ZZTEST, so the name match ignores case.
    criteria.setPartialLastName("zztest");
    criteria.setPartialSSN("0100");
    criteria.setPatientType(new CodeBO());
    PatientSearchResultDTO[] found = PatientManager.search(criteria, user);
    assertEquals(1, found.length);
    assertEquals("1012345678V123456", found[0].getICN());

    PatientDTO patient = PatientManager.getByICN("1012345678V123456", user)[0];
    assertEquals(found[0].getPatientKey(), patient.getPatientKey());
    assertEquals("Macular Degeneration", patient.getDiagnoses().getPrimaryEyeDiagnosis().getDescription());
    assertEquals("CHEYENNE VAMC", patient.getPatientAdded().getInstitution().getName());
    assertNotNull(patient.getMaxVistAnnualReviewDate());
    assertEquals(0, patient.getDependentList().size());
    // A key-or-ICN lookup given the key and an empty ICN finds the same patient.
    assertEquals(patient.getICN(), PatientManager.getByKeyOrICN(patient.getPatientKey(), "", user)[0].getICN());
    assertEquals(1, PatientManager.search(new Long[] {patient.getPatientKey()}, user).length);
  }

  @Test
  void vistRosterListsTheLivingPatientsOfTheInstitutions() throws Exception {
    PatientSearchResultDTO[] roster = PatientManager.getVistRoster(new String[] {"5001", "5002"},
        TestDatabase.staff("10001"));
    assertTrue(roster.length >= 2);
    // The seeded patient with this ICN is deceased and must be left off the roster.
    assertFalse(Arrays.stream(roster).anyMatch(p -> p.getICN().equals("1012345680V345678")), "deceased");
  }

  @Test
  void patientUpdateChecksTheModifiedDateAndStatusChanges() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    // Two copies of the same row are read here; saving the first one makes the second one stale.
    PatientDTO patient = PatientDAO.get(2, user)[0];
    PatientDTO stale = PatientDAO.get(2, user)[0];
    patient.getPatientInfo().setPhoneOffice("307-555-0199");
    // The pause of over a second keeps the modified time written by the save apart from the one
    // the stale copy carries.
    Thread.sleep(1100);
    assertEquals(2, PatientDAO.save(patient, user));
    // The stale copy still holds the old modified date, so save rejects it with UserException.
    assertThrows(UserException.class, () -> PatientDAO.save(stale, user));

    // false inactivates patient 2 and true reactivates it. The fourth argument is 31 on
    // inactivation and 0 on reactivation. The active flag reads back N, then Y.
    assertTrue(PatientDAO.inactivateOrReactivate(false, 2, new Date(), 31, user));
    assertEquals('N', PatientDAO.get(2, user)[0].getActiveChar());
    assertTrue(PatientDAO.inactivateOrReactivate(true, 2, new Date(), 0, user));
    assertEquals('Y', PatientDAO.get(2, user)[0].getActiveChar());
  }

  @Test
  void newPatientIsAddedGetsANewIcnAndOnDeathItsReferralsAreCancelled() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    PatientDTO patient = new PatientDTO();
    patient.setICN("1012345690V456789");
    patient.setVistaPatientID("200");
    patient.setOriginalVistaInsitutionKey("5002");
    patient.getPatientType().setCode("VIS");
    PersonBO person = new PersonBO("JOHN", "Q", "SMITH");
    person.setSocialSecurityNumber("666000200");
    // A negative millisecond offset from the epoch puts the birth date before 1970.
    person.setBirthDate(new Date(-369000000000L));
    person.setGender('M');
    patient.setPatientInfo(person);
    patient.setTrackedByKey(user.getUserKey());
    PatientAddedDTO added = new PatientAddedDTO();
    added.setInstitution(InstitutionDAO.getInstitutionByKey("5001"));
    patient.setPatientAdded(added);
    long key = PatientDAO.save(patient, user);
    // The stored original institution is 5001, the institution the patient was added at, not the
    // 5002 set on the DTO.
    assertEquals("5001", TestDatabase.column("SELECT ORIGINAL_VISTA_INSTITUTION FROM PATIENT WHERE PATIENT_KEY = ?", key));
    // Saving also writes an MPI registration row for VistA patient id 200, marked as not yet
    // registered.
    assertEquals("N", TestDatabase.column("SELECT REGISTERED_YN FROM MPI_REGISTRATION WHERE VISTA_PATIENT_ID = ?", "200"));

    // The same ids with a different second ICN replace the patient's ICN, so the lookup below
    // finds the patient by the new ICN.
    assertTrue(PatientDAO.updateIcnNumberOrMarkAsMerged("200", "442", "1012345690V456789", "200", "442",
        "1012345691V000001"));
    assertEquals(key, PatientDAO.getByKeyOrICN(0, "1012345691V000001", user)[0].getPatientKey());
    // a link message, with the same DFN and ICN, leaves the patient unmarked
    assertTrue(PatientDAO.updateIcnNumberOrMarkAsMerged("200", "442", "1012345691V000001", "200", "442",
        "1012345691V000001"));
    // A null column shows that no change notification was set.
    assertEquals(null, TestDatabase.column("SELECT ICN_CHANGE_NOTIFICATION FROM PATIENT WHERE PATIENT_KEY = ?", key));
    // This time the second ICN already belongs to the seeded patient from the first test, so the
    // patient is marked merged ('M') instead of having its ICN replaced.
    assertTrue(PatientDAO.updateIcnNumberOrMarkAsMerged("200", "442", "1012345691V000001", "200", "442",
        "1012345678V123456"));
    assertEquals("M", TestDatabase.column("SELECT ICN_CHANGE_NOTIFICATION FROM PATIENT WHERE PATIENT_KEY = ?", key));

    ReferralDTO referral = new ReferralDTO();
    referral.setPatientKey(key);
    referral.setReferralType(ReferralManager.getAllReferralTypes(user).get(0));
    referral.setReferredFromInstitution(InstitutionDAO.getInstitutionByKey("5001"));
    referral.setSpecialCircumstance(new CodeDTO[0]);
    ReferralStatusDTO pending = new ReferralStatusDTO();
    pending.setStatusCode(new ReferralStatusCodeDTO(1L));
    referral.addStatus(pending);
    long referralKey = ReferralManager.saveReferral(referral, user);

    // The notifications are counted before the death so that the ones it adds can be checked by
    // difference.
    int notesBefore = SecurityDAO.getUserNotifications(user).size();
    PatientDTO dying = PatientDAO.get(key, user)[0];
    dying.getPatientInfo().setDateOfDeath(new Date());
    PatientDAO.save(dying, user);
    PatientDTO dead = PatientDAO.get(key, user)[0];
    assertEquals('N', dead.getActiveChar());
    // Setting a date of death inactivates the patient with the reason Deceased, without a separate
    // inactivation call.
    assertEquals("Deceased", dead.getInactivationReactivationReason().getDescription());
    ReferralBaseDTO cancelled = ReferralManager.getReferralsForPatient(key, user).get(0);
    assertEquals(referralKey, cancelled.getKey());
    assertEquals("Cancelled", cancelled.getCurrentStatusDescription());
    // The death adds exactly two notifications for this user, one of them the cancelled-referral
    // notice checked next.
    assertEquals(notesBefore + 2, SecurityDAO.getUserNotifications(user).size());
    assertTrue(SecurityDAO.getUserNotifications(user).stream().map(NotificationDTO::getTitle)
        .anyMatch("Deceased Patient/Referral Cancelled Notification"::equals));
  }
}
