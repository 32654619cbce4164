package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeExamBO;
import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Eye exams as the eye exam screen saves and lists them.
 */
class EyeExamManagerTest {

  @Test
  void examIsAddedThenEditedAndListedNewestFirst() throws Exception {
    UserDTO user = TestDatabase.staff("20001");
    int before = EyeExamManager.getAll(4, user).length;
    PatientDivisionDTO division = new PatientDivisionDTO();
    division.setInstitution(InstitutionDAO.getInstitutionByKey("5003"));
    division.setPatientKey(4);
    EyeExamBO exam = new EyeExamBO(new Date(), new CodeDTO(114), new CodeDTO(115), new CodeDTO(121), null, null,
        new CodeDTO(132), 'Y', "Dilated exam");
    EyeExamManager.save(new EyeExamDTO(0, exam, division, new CreateModifyBO()), user);

    EyeExamDTO[] exams = EyeExamManager.getAll(4, user);
    assertEquals(before + 1, exams.length);
    EyeExamDTO saved = exams[0];
    assertEquals("20/200 - 6/200", saved.getEyeExam().getVisualAcuityRight().getDescription());
    assertEquals(0, saved.getEyeExam().getVisualFieldLeft().getKey());
    assertEquals("DAYTON VAMC", saved.getPatientDivision().getInstitution().getName());

    saved.getEyeExam().setExamNotes("Dilated exam, reviewed");
    EyeExamManager.save(saved, user);
    assertEquals("Dilated exam, reviewed", EyeExamManager.getAll(4, user)[0].getEyeExam().getExamNotes());
    assertEquals(before + 1, EyeExamManager.getAll(4, user).length);
  }
}
