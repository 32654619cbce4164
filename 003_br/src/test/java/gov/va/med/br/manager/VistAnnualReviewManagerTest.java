/*
 * Checks that writes made inside a begun JTA user transaction are undone by rollback. A review is
 * saved, a second save with a null date must throw DAOUpdateException, and after rollback the
 * first review's key must not be among the patient's reviews.
 */
package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.VistAnnualReviewBO;
import gov.va.med.br.dao.DAOUpdateException;
import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dao.VistAnnualReviewDAO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.util.JTAFactory;

import java.util.Arrays;
import java.util.Date;

import javax.transaction.UserTransaction;

import org.junit.jupiter.api.Test;

/**
 * The JTA transaction that VIST annual reviews are saved in: a failing save rolls back what the
 * transaction wrote (the screen's save and its commit are tested through VistAnnualReviewBacking).
 */
class VistAnnualReviewManagerTest {

  /**
   * Builds an unsaved review (key 0) for the given patient at institution 5001, with fixed code
   * keys and a legal blindness answer. A null date is what makes the second save in the test fail.
   */
  static VistAnnualReviewDTO review(long patientKey, Date date) {
    PatientDivisionDTO division = new PatientDivisionDTO();
    division.setPatientKey(patientKey);
    division.setInstitution(InstitutionDAO.getInstitutionByKey("5001"));
    return new VistAnnualReviewDTO(0, new VistAnnualReviewBO(date, new CodeDTO(171), new CodeDTO(175),
        new CodeDTO(183), "Yes - Legally Blind"), division, new CreateModifyBO());
  }

  @Test
  void aFailingSaveRollsBackWhatItsTransactionWrote() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    UserTransaction transaction = JTAFactory.getUserTransaction();
    transaction.begin();
    // The first save's key is kept so that its absence can be checked once the rollback has run.
    long written = VistAnnualReviewDAO.save(review(4, new Date()), user);
    assertThrows(DAOUpdateException.class, () -> VistAnnualReviewDAO.save(review(4, null), user));
    transaction.rollback();
    // getAll runs after the transaction has ended, so it sees only what is left once the rollback
    // has undone the first save.
    assertFalse(Arrays.stream(VistAnnualReviewManager.getAll(4, user)).anyMatch(r -> r.getVistAnnualReviewKey() == written));
  }
}
