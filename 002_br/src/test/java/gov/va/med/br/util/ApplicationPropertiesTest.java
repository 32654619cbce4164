package gov.va.med.br.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Settings read from application.properties: a text setting, a missing one, and the record limit
 * the patient, referral and wait list searches compare their row count with.
 */
class ApplicationPropertiesTest {

  @Test
  void readsSettings() {
    assertEquals("CURRENT_PATIENT_LIST", ApplicationProperties.getProperty("Current_Patient_List"));
    assertNull(ApplicationProperties.getProperty("NoSuchSetting"));

    long limit = ApplicationProperties.getPropertyLong("MaxRecordsReturnedLimit");
    assertTrue(limit > 0);
    assertEquals(ApplicationProperties.getProperty("MaxRecordsReturnedLimit").trim(), String.valueOf(limit));
  }
}
