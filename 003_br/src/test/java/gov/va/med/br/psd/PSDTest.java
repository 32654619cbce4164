/*
 * Tests PSD demographics with VistA reached through the broker that VistaBrokerRunning requires.
 * The tests are ordered so that the merge test sees the database before the nightly update writes
 * to it. The first test merges one patient's VistA demographics into a loaded PatientDTO. The
 * second runs a PSDUpdater over the seeded patients, saving changes and counting results per
 * institution. A third checks the ICN batch limit of QueryPatientImpl.
 */
package gov.va.med.br.psd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dao.ValidCodesDAO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.psd.objectMerge.PSDMerge;
import gov.va.med.br.psd.psdInterface.delegate.PatientServiceRequest;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.impl.QueryPatientImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.TestMethodOrder;

import standin.vista.VistaBrokerRunning;

/**
 * PSD demographics from the VistA stand-in: the merge of one patient, and the nightly update over
 * the seeded patients.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(VistaBrokerRunning.class)
class PSDTest {




  @Test
  @Order(1)
  void mergeTakesWhatDiffersFromVistA() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    PatientDTO patient = PatientManager.getByICN("1012345678V123456", user)[0];
    // Clearing the eligibility type shows the merge filling it in from VistA.
    patient.setEligibilityType(null);
    new PSDMerge().updateDemographics(patient, user, "442",
        new ValidCodesDAO().getByType("marital_status").getAllCodes());
    assertEquals("307-555-0111", patient.getPatientInfo().getPhoneResidence());
    assertEquals("307-555-0190", patient.getPatientInfo().getPhoneOffice());
    assertEquals("SERVICE CONNECTED 50% to 100%", patient.getEligibilityType());
    assertEquals('Y', patient.getServiceConnectedYN());
    assertEquals(100, patient.getServiceConnectedPercent());
    assertEquals("M", patient.getMaritalStatus().getCode());
    assertEquals("2360 E PERSHING BLVD", patient.getMailingAddress().getAddress().getAddressLine1());
    // The merge changes only the DTO: the stored phone keeps its old value until the nightly
    // update below.
    assertEquals("307-555-0100", TestDatabase.column("SELECT PRIMARY_PHONE FROM PATIENT WHERE PATIENT_KEY = ?", 1));
  }

  @Test
  @Order(2)
  void nightlyUpdateSavesTheChangesAndCountsTheUnknownPatientAsFailed() throws Exception {
    Map<Long, int[]> counts = new ConcurrentHashMap<>();
    // An anonymous subclass records each successesAndFailures call. merge adds each pair to any
    // pair already held for that institution, for example {1,0} then {0,1} gives {1,1}. Both the
    // synchronized override and the concurrent map keep those sums whole.
    new PSDUpdater() {
      @Override
      public synchronized void successesAndFailures(long institution, int successes, int failures) {
        super.successesAndFailures(institution, successes, failures);
        counts.merge(institution, new int[] {successes, failures}, (a, b) -> new int[] {a[0] + b[0], a[1] + b[1]});
      }
    }.run();
    assertArrayEquals(new int[] {1, 1}, counts.get(5003L), "ZZTEST,DAYTON ONE updated, 1012345799V999999 unknown");
    assertEquals("307-555-0111", TestDatabase.column("SELECT PRIMARY_PHONE FROM PATIENT WHERE PATIENT_KEY = ?", 1));
    assertEquals("APT 12", TestDatabase.column("SELECT ADDRESS2 FROM PATIENT_ADDRESS WHERE PATIENT_KEY = ?", 2));
    assertEquals("BRC WARD", TestDatabase.column("SELECT WARD_LOCATION FROM PATIENT_ADT WHERE PATIENT_ICN = ?",
        "1012345700V567890"));
  }

  @Test
  void batchesOfUpTo2000IcnsAreTaken() {
    PatientServiceRequest request = new PatientServiceRequest();
    request.setUserDivision("999");
    // 2001 ICNs exceed the limit and fail with the limit message. 2000 ICNs pass that check but
    // still fail, with a message that does not name 2000.
    assertEquals("The number of ICNs submitted cannot exceed 2000.", assertThrows(PatientServiceException.class,
        () -> new QueryPatientImpl().retrieveMultiplePatients(request, new String[2001])).getMessage());
    assertFalse(assertThrows(PatientServiceException.class,
        () -> new QueryPatientImpl().retrieveMultiplePatients(request, new String[2000])).getMessage().contains("2000"));
  }
}
