/*
 * Calls PSLManager.getPatientList as a user of division 442GC identified by DUZ 10001, with the
 * broker that VistaBrokerRunning requires. It checks the parsed patients of a name search, an SSN
 * search and an initial-plus-digits search, and that a name with no match returns no patients.
 */
package gov.va.med.br.psl.patient.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.psl.patient.transfer.PLUSearchRequest;
import gov.va.med.br.psl.patient.transfer.PatientListVO;
import gov.va.med.br.psl.patient.transfer.PatientVO;
import gov.va.med.br.psl.patient.transfer.UserBean;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * The PSL patient list: DGRR PATIENT LOOKUP SEARCH through VistALink to the VistA stand-in, and the
 * SAX parse of its reply.
 */
@ExtendWith(VistaBrokerRunning.class)
class PSLManagerTest {

  /**
   * Every search asks for at most 50 patients and fails the test if the reply carried any errors,
   * so callers see only the patient list.
   */
  static List<PatientVO> search(String value) throws Exception {
    UserBean user = new UserBean();
    user.setDivisionIdentifier("442GC");
    user.setSiteIdentifier("442");
    user.setUserCredential("10001");
    user.setSecurityType("DUZ");
    PLUSearchRequest request = new PLUSearchRequest();
    request.setSearchValue(value);
    request.setMaxPatients("50");
    PatientListVO list = PSLManager.getPatientList(user, request);
    assertTrue(list.getErrors().isEmpty());
    return list.getPatients();
  }

  @Test
  void patientsByNameSsnAndInitialLastFour() throws Exception {
    List<PatientVO> patients = search("zztest,patient");
    // Patients come back ordered by full name, so PATIENT THREE precedes PATIENT TWO.
    assertEquals(List.of("ZZTEST,PATIENT ONE", "ZZTEST,PATIENT THREE", "ZZTEST,PATIENT TWO"),
        patients.stream().map(PatientVO::getFullName).toList());
    PatientVO one = patients.get(0);
    assertEquals("1012345678V123456", one.getICN());
    assertEquals("100", one.getDFN());
    assertEquals("666000100", one.getSSN());
    assertEquals("M", one.getGender());
    assertFalse(one.isSensitiveRecord());
    PatientVO smith = search("666000200").get(0);
    assertEquals("SMITH,JOHN Q", smith.getFullName());
    assertTrue(smith.isSensitiveRecord());
    assertEquals("101", search("Z0101").get(0).getDFN());
  }

  @Test
  void noPatientForAnUnknownName() throws Exception {
    // An unmatched name gives an empty list rather than errors.
    assertTrue(search("NOSUCHNAME").isEmpty());
  }
}
