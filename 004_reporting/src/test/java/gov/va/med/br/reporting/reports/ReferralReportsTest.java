/*
 * Checks three referral reports against the seeded referrals using the ReportOutput helpers. Each
 * test fills in criteria (a seeded patient read through PatientManager, a date window relative to
 * today) and builds the report. The detail and history reports are read back as PDF text and
 * matched with regexes. The roster report is split into CSV lines and its header, row count and
 * one row are checked.
 */
package gov.va.med.br.reporting.reports;

import static gov.va.med.br.reporting.reports.ReportOutput.csvLines;
import static gov.va.med.br.reporting.reports.ReportOutput.daysFromToday;
import static gov.va.med.br.reporting.reports.ReportOutput.patient;
import static gov.va.med.br.reporting.reports.ReportOutput.pdfText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.model.ReportCriteria;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The referral reports from the seeded referrals of ZZTEST,PATIENT ONE (1: Cheyenne to Dayton,
 * pending; 5: completed last year) and the other patients.
 */
class ReferralReportsTest {

  @Test
  void referralDetailShowsTheReferralAndItsStatuses() throws Exception {
    ReportCriteria criteria = new ReportCriteria();
    criteria.setPatient(patient(1));
    // The referral number picks one referral and also names the output file, so 5 gives
    // "Referral_Detail_5".
    criteria.setReferralNumber(5L);
    ReferralDetailReport report = new ReferralDetailReport(criteria);
    assertEquals("Referral_Detail_5", report.getOutputFileName());
    String text = pdfText(report);
    // The leading (?s) lets "." cross the line breaks and form feeds of the extracted text, so the
    // fields only have to appear in this order.
    assertTrue(text.matches("(?s).*ZZTEST, PATIENT ONE.*666-00-0100.*BRC Regular.*Completed.*CHEYENNE VAMC.*DAYTON VAMC.*"), text);
    // the statuses in the order they were opened
    assertTrue(text.matches("(?s).*Statuses.*Pending.*Accepted.*Scheduled\\s*Yes.*Admitted.*Discharged.*Completed.*"), text);
  }

  @Test
  void referralHistoryListsThePatientsReferralsWithTheirCurrentStatus() throws Exception {
    ReportCriteria criteria = new ReportCriteria();
    criteria.setPatient(patient(1));
    // A window from 500 days ago to today covers both the pending referral and the one completed
    // last year.
    criteria.setStart(daysFromToday(-500));
    criteria.setEnd(daysFromToday(0));
    // The pattern below requires referral 5 to come before referral 1, so it fails if the report
    // lists the oldest referral first.
    String text = pdfText(new ReferralHistoryReport(criteria));
    assertTrue(text.contains("ZZTEST, PATIENT ONE"), text);
    // newest referral first; the institutions with their station numbers
    assertTrue(text.matches("(?s).*5\\s*\\d\\d/\\d\\d/\\d{4}\\s*BRC Regular\\s*CHEYENNE VAMC \\(442\\)\\s*DAYTON VAMC \\(552\\)\\s*Completed"
        + ".*1\\s*\\d\\d/\\d\\d/\\d{4}\\s*BRC Regular.*Pending.*"), text);
  }

  @Test
  void referralRosterIsTheCsvOfTheReferralsFromTheInstitutions() throws Exception {
    ReferralSearchCriteriaDTO from = new ReferralSearchCriteriaDTO();
    from.setFromInstitutionKeys(new long[] {5001});
    from.setFromDate(daysFromToday(-500));
    from.setToDate(daysFromToday(-1));
    // csvLines splits on CRLF, so element 0 is the header and each following element is one
    // referral row.
    String[] lines = csvLines(new ReferralRosterListByFromInstitutionReport(from));
    assertTrue(lines[0].startsWith("Referred_to_Institution,Referred_from_Institution,Patient_Name,SSN,"), lines[0]);
    // referrals 1, 2 and 5 were sent from Cheyenne; a name with a comma is quoted
    assertEquals(4, lines.length, Arrays.toString(lines));
    // The quoted field shows that a comma inside a name does not split the column.
    assertTrue(Arrays.stream(lines).anyMatch(l -> l.startsWith("CHEYENNE VAMC,CHEYENNE VAMC,\"ZZTEST, PATIENT TWO\",666-00-0101,")),
        Arrays.toString(lines));
  }
}
