/*
 * Exercises clinical assessment storage against the seeded database. The first test inserts a
 * generic assessment, then saves it again with its key set so the same row is updated. It attaches
 * one training record, reads that record back by composite key on a connection the test holds, and
 * re-reads the assessment together with its training. The second test saves a BROS assessment,
 * adds two training sessions on consecutive earlier days and checks which one getLatest returns.
 * Both tests run as seeded staff users loaded by DUZ through TestDatabase.staff.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.BRCClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentTrainingPrimaryKeyDTO;
import gov.va.med.br.dto.BROSClinicalAssessmentDTO;
import gov.va.med.br.dto.BROSClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.ClinicalAssessmentDTO;
import gov.va.med.br.dto.UserDTO;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Clinical assessments with their training: the generic (BRC) assessment, its training types and
 * records, and the BROS assessment with its training sessions.
 */
class ClinicalAssessmentDAOTest {

  @Test
  void assessmentIsSavedUpdatedAndReadWithItsTraining() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    ClinicalAssessmentDAO dao = new ClinicalAssessmentDAO();
    ClinicalAssessmentDTO assessment = new ClinicalAssessmentDTO();
    assessment.setPatientKey(4);
    assessment.setInstitutionKey(5003);
    assessment.setServiceAreaKey(1);
    assessment.setPatientGoals("Independent travel");
    long key = dao.save(assessment, user);
    // Copying the returned key onto the DTO turns the next save into an update, and the assertion
    // below expects save to return that same key rather than a new one.
    assessment.setKey(key);
    assessment.setPatientGoals("Independent travel and reading");
    assertEquals(key, dao.save(assessment, user));

    BRCClinicalAssessmentTrainingDAO trainingDAO = new BRCClinicalAssessmentTrainingDAO();
    // The seeded data holds exactly five training types, so this count moves whenever the seed
    // changes.
    assertEquals(5, trainingDAO.getAllTypes(user).length);
    BRCClinicalAssessmentTrainingDTO training = new BRCClinicalAssessmentTrainingDTO();
    training.setAssessmentKey(key);
    training.setTrainingTypeKey(1);
    training.setTrainingDate(new Date());
    training.setHoursOfTraining(2.5);
    trainingDAO.save(training, user);
    // get works on a connection supplied by the caller; try-with-resources closes it once the read
    // is done.
    try (Connection conn = trainingDAO.getConnection()) {
      // The composite key pairs the new assessment key with training type 1, the same pair saved
      // above, so exactly that record is read.
      BRCClinicalAssessmentTrainingDTO read = (BRCClinicalAssessmentTrainingDTO) trainingDAO
          .get(new BRCClinicalAssessmentTrainingPrimaryKeyDTO(key, 1), user, conn);
      assertEquals(2.5, read.getHoursOfTraining());
      assertEquals("Orientation and Mobility", read.getTrainingTypeDescription());
    }

    // getAllWithTraining returns every assessment of patient 4, seeded ones included, so the one
    // saved here is picked out by its key.
    ClinicalAssessmentDTO saved = Arrays.stream((ClinicalAssessmentDTO[]) dao.getAllWithTraining(4, user))
        .filter(a -> a.getKey() == key).findFirst().get();
    assertEquals("Independent travel and reading", saved.getPatientGoals());
    assertEquals(1, saved.getTrainingRecordsArray().length);
    // With goals set and one training record attached, the assessment must report itself as
    // complete.
    assertTrue(saved.isComplete());
  }

  @Test
  void brosAssessmentAndItsLatestTrainingSession() throws Exception {
    UserDTO user = TestDatabase.staff("10002");
    BROSClinicalAssessmentDAO dao = new BROSClinicalAssessmentDAO();
    BROSClinicalAssessmentDTO assessment = new BROSClinicalAssessmentDTO();
    assessment.setPatientKey(2);
    assessment.setInstitutionKey(5001);
    assessment.setProvisionOfCare("Home visits");
    long key = dao.save(assessment, user);
    assertEquals("Home visits", ((BROSClinicalAssessmentDTO) dao.get(key, user)).getProvisionOfCare());

    BROSClinicalAssessmentTrainingDAO trainingDAO = new BROSClinicalAssessmentTrainingDAO();
    // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The L suffix keeps the product in
    // long arithmetic.
    long day = 24L * 3600 * 1000;
    // Integer division then multiplication drops the milliseconds, so a time ending in ...123
    // becomes ...000 and the session times are whole seconds.
    long now = System.currentTimeMillis() / 1000 * 1000;
    // Counting down saves the older session first. With i = 2 the session starts two days ago, and
    // with i = 1 it starts one day ago; each lasts one hour (3,600,000 ms).
    for (int i = 2; i >= 1; i--) {
      BROSClinicalAssessmentTrainingDTO session = new BROSClinicalAssessmentTrainingDTO();
      session.setAssessmentKey(key);
      session.setStartTime(new Date(now - i * day));
      session.setEndTime(new Date(now - i * day + 3600000));
      session.setLocation('H');
      session.setFamilyPresentChar('N');
      session.setTrainingSubject("Cane travel " + i);
      session.setScore('3');
      session.setPlan('C');
      trainingDAO.save(session, user);
    }
    assertEquals(2, trainingDAO.getAll(key, user).length);
    // The latest session is the one started one day ago, subject "Cane travel 1". It was also the
    // second one saved.
    assertEquals("Cane travel 1",
        ((BROSClinicalAssessmentTrainingDTO) trainingDAO.getLatest(key, user)).getTrainingSubject());
  }
}
