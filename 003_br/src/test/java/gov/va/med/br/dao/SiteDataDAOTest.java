/*
 * Covers the site data DAOs on the seeded database. A VIST field visit is saved and read back both
 * as the first of the patient's visits and as the latest one. The benefits checklist is answered,
 * once by inserting an answer and once by updating it. Clinics and divisions are counted, a TIU
 * note definition is saved and found by institution and area, and unique id sequences are
 * advanced.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.BenefitsChecklistDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.QuestionDTO;
import gov.va.med.br.dto.TIUNoteDefinitionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistFieldVisitDTO;
import gov.va.med.br.dto.VistFieldVisitHeaderDTO;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * VIST field visits, the benefits checklist, clinics and divisions, TIU note definitions and
 * unique ids.
 */
class SiteDataDAOTest {

  @Test
  void fieldVisitIsSavedAndIsTheLatest() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    VistFieldVisitDAO dao = new VistFieldVisitDAO();
    VistFieldVisitHeaderDTO header = new VistFieldVisitHeaderDTO();
    header.setVisitDate(new Date());
    header.setPatientKey(4);
    header.setInstitutionKey("5003");
    header.setEncounterIEN("5003");
    // The pause of over a second keeps this visit's save time apart from earlier ones. getAll must
    // list it at index 0 and getLatest must return it.
    Thread.sleep(1100);
    long key = dao.save(new VistFieldVisitDTO(header), user);
    assertEquals(key, ((VistFieldVisitHeaderDTO) dao.getAll(4, user)[0]).getKey());
    assertEquals(key, ((VistFieldVisitDTO) dao.getLatest(4, user)).getHeaderDTO().getKey());
  }

  @Test
  void benefitsChecklistIsReadAndAnswered() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    BenefitsChecklistDTO checklist = BenefitsChecklistDAO.getBenefitsForPatientKey(2, user);
    assertTrue(checklist.isCurrentBenefitsExist());
    // The seeded checklist has 37 questions.
    assertEquals(37, new BenefitsChecklistDAO().getQuestions(user).length);
    QuestionDTO answered = checklist.getQuestion(3);
    // Question 3 already has an answer, so its answer key is carried over and the save changes it
    // to valid code 192's neighbour 191.
    checklist.setQuestion(3, new QuestionDTO(3, "CHAMPUS", answered.getAnswerKey(), 191, "Yes"));
    // Question 6 gets answer key 0 and code 192, and after the save it reads back with that code.
    checklist.setQuestion(6, new QuestionDTO(6, "Education", 0, 192, "No"));
    BenefitsChecklistDAO.save(checklist, user);
    BenefitsChecklistDTO saved = BenefitsChecklistDAO.getBenefitsForPatientKey(2, user);
    assertEquals(191, saved.getQuestion(3).getAnswerValidCodeKey());
    assertEquals(192, saved.getQuestion(6).getAnswerValidCodeKey());

    // The answer key read back after the first save is passed on, so this save changes the same
    // answer from code 192 to 193.
    saved.setQuestion(6, new QuestionDTO(6, "Education", saved.getQuestion(6).getAnswerKey(), 193, "Not Applicable"));
    BenefitsChecklistDAO.save(saved, user);
    assertEquals(193, BenefitsChecklistDAO.getBenefitsForPatientKey(2, user).getQuestion(6).getAnswerValidCodeKey());
  }

  @Test
  void clinicsDivisionsAndTiuNoteDefinitions() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    assertEquals(3, DivisionDAO.getDivisions().length);
    CodeDTO[] clinics = ClinicDAO.getClinics(1);
    assertEquals(2, clinics.length);
    assertTrue(Arrays.stream(clinics).anyMatch(c -> c.getDescription().equals("VIST CLINIC")));

    SiteParameterDAO dao = new SiteParameterDAO();
    TIUNoteDefinitionDTO note = new TIUNoteDefinitionDTO();
    note.setName("BROS NOTE");
    note.setTiuNoteIEN("1002");
    note.setInstitutionDTO(InstitutionDAO.getInstitutionByKey("5001"));
    // Service area key 2 reads back with the description BROS.
    note.setServiceArea(new CodeDTO(2));
    long key = dao.saveTIUNoteDef(note, user);
    assertEquals("BROS", dao.getTIUNoteDef(key).getServiceArea().getDescription());
    assertTrue(dao.getAllTIUDefsByInstitution(5001, user).length >= 2);
    // Exactly one definition exists for institution 5001 in area VIST; the BROS definition saved
    // above does not count toward it.
    assertEquals(1, dao.getTIUNoteDefByInstitutionAndArea(5001, "VIST").length);
  }

  @Test
  void uniqueIdsFollowEachOtherAndNewTypesGetTheirSequence() throws Exception {
    UniqueIdDAO dao = new UniqueIdDAO();
    // Ids come back as strings; parsed, consecutive calls for one type differ by exactly one.
    long first = Long.parseLong(dao.getNextUniqueId("ORDER"));
    assertEquals(first + 1, Long.parseLong(dao.getNextUniqueId("ORDER")));
    // A type with no sequence yet starts at "1".
    assertEquals("1", dao.getNextUniqueId("LABEL"));
  }
}
