package gov.va.med.br.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * The Util helpers the DAOs and screens rest on: dates in SQL literals and from VistA, SSNs as
 * stored, Y/N columns, and quoting of names in SQL literals.
 */
class UtilTest {

  private static Date date(int year, int month, int day, int hour) {
    return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
  }

  @Test
  void formatsParsesAndShiftsDates() {
    // Report and search SQL: TO_DATE('<formatDate>', 'MM/dd/yyyy'); no date gives "".
    assertEquals("03/05/2024", Util.formatDate(date(2024, 3, 5, 10), "MM/dd/yyyy"));
    assertEquals("", Util.formatDate(null, "MM/dd/yyyy"));
    // VistA birth and death dates: the first ten characters, as yyyy-MM-dd.
    assertEquals(date(1950, 7, 4, 0), Util.strToDate("1950-07-04", "yyyy-MM-dd"));
    assertNull(Util.strToDate("unknown", "yyyy-MM-dd"));
    // Referral auto search: calendar days back, time of day kept.
    assertEquals(date(2024, 2, 14, 10), Util.getDateFromOffset(date(2024, 3, 15, 10), -30));
  }

  @Test
  void socialSecurityNumbers() {
    // PatientDAO reads the SSN as a number; leading zeros come back through the formatting.
    assertEquals("012-34-5678", Util.formatSocialSecurityNumber(12345678));
    assertEquals("", Util.formatSocialSecurityNumber(0));
    // PSDMerge stores the SSN of a demographic update without dashes.
    assertEquals("123456789", Util.unformatSocialSecurityNumber("123-45-6789"));
  }

  @Test
  void yesNoColumns() {
    // PatientDAO writes flags with boolToYN and reads them back with getTrueFalseBoolean.
    assertTrue(Util.getTrueFalseBoolean(Util.boolToYN(true)));
    assertFalse(Util.getTrueFalseBoolean(Util.boolToYN(false)));
    assertFalse(Util.getTrueFalseBoolean(null));
    // PSDMerge reads VistA exposure flags with ynToBool.
    assertTrue(Util.ynToBool("YES"));
    assertFalse(Util.ynToBool("NO"));
    assertFalse(Util.ynToBool(null));
    // Y/N/U columns keep their first character; NULL gives the null char.
    assertEquals('U', Util.getYesNoUnknownChar("U"));
    assertEquals((char) 0, Util.getYesNoUnknownChar(null));
  }

  @Test
  void escapesNamesForOracleLiterals() {
    // WaitlistDAO: PATIENT_NAME like '<escaped>%'
    assertEquals("O''BRIEN", Util.escapeStringForOracle("O'BRIEN"));
    assertEquals("SMITH &'||' JONES", Util.escapeStringForOracle("SMITH & JONES"));
  }
}
