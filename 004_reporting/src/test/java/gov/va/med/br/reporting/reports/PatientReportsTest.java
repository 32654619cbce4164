/*
 * Renders the mailing label and patient record reports to PDF text and checks their content. The
 * labels take their patients from PatientManager.getVistRoster for institutions 5001 and 5003,
 * acting as a seeded staff member. The record takes seeded patient 1 from ReportOutput.patient.
 */
package gov.va.med.br.reporting.reports;

import static gov.va.med.br.reporting.reports.ReportOutput.patient;
import static gov.va.med.br.reporting.reports.ReportOutput.pdfText;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.reporting.model.ReportCriteria;

import org.junit.jupiter.api.Test;

/**
 * The sort order of the mailing labels and the patient record of the seeded patients. The patients
 * come from the VIST roster as LetterLabelsSelectPatientsListBacking reads it.
 */
class PatientReportsTest {

  /**
   * Institution keys are passed as strings, as the roster lookup takes them.
   */
  private static PatientSearchResultDTO[] rosterOf(String... institutionKeys) throws Exception {
    return PatientManager.getVistRoster(institutionKeys, TestDatabase.staff("10001"));
  }

  private static LetterLabelsPrintPatMailingDTO labels(String type, String sortOrder) throws Exception {
    LetterLabelsPrintPatMailingDTO dto = new LetterLabelsPrintPatMailingDTO();
    dto.setCurrentLabelType(type);
    dto.setCurrentLabelSortOrder(sortOrder);
    // Two institutions, so the labels mix states and the effect of the sort order can be seen.
    dto.setPatients(rosterOf("5001", "5003"));
    return dto;
  }

  @Test
  void mailingLabelsArePrintedInTheSortOrder() throws Exception {
    String text = pdfText(new LetterLabelsPrintPatientMailingReport(
        labels("AVERY 5160(8160) 1\" x 2-5/8\" - 30 labels per sheet", "STATE")));
    // OH before WY; patients without the value last
    assertTrue(text.matches("(?s)\\s*ZZTEST, DAYTON ONE\\s*4100 W THIRD ST\\s*DAYTON, OH 45428\\s*ZZTEST, PATIENT ONE\\s*"
        + "2360 E PERSHING BLVD\\s*CHEYENNE, WY 82001\\s*ZZTEST, PATIENT TWO\\s*100 CAPITOL AVE\\s*APT 4\\s*CHEYENNE, WY 82001.*"), text);
  }

  @Test
  void patientRecordShowsTheLatestEyeExamAndTheBenefitsChecklist() throws Exception {
    ReportCriteria criteria = new ReportCriteria();
    criteria.setPatient(patient(1));
    String text = pdfText(new PatientRecordReport(criteria));
    // The patient, the institution, the acuity and the latest exam description must appear in this
    // order.
    assertTrue(text.matches("(?s).*ZZTEST, PATIENT ONE.*666-00-0100.*CHEYENNE VAMC \\(442\\).*20/200 - 6/200.*LEGALLY BLIND BY FIELD RESTRICTION.*"), text);
    assertTrue(text.matches("(?s).*Auto grant\\s*Yes\\s*Blind rehabilitation training\\s*Yes\\s*Clothing allowance\\s*No\\s*Talking books\\s*Yes.*"), text);
  }
}
