package gov.va.med.br.reporting.reports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.manager.PatientManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Test helpers: the text of a report's PDF, the CSV text of the roster reports, seeded patients
 * and dates relative to today (as the seed data has them).
 */
final class ReportOutput {

  private ReportOutput() {
  }

  /**
   * @return the text of every page of the report's PDF, pages separated by a form feed
   */
  static String pdfText(BaseReport report) throws Exception {
    byte[] pdf = report.getReportAsData();
    assertTrue(pdf.length > 0, report.getOutputFileName() + " produced no output");
    PdfReader reader = new PdfReader(pdf);
    PdfTextExtractor extractor = new PdfTextExtractor(reader);
    StringBuilder text = new StringBuilder();
    for (int page = 1; page <= reader.getNumberOfPages(); page++) {
      text.append(extractor.getTextFromPage(page)).append('\f');
    }
    return text.toString();
  }

  static String[] csvLines(BaseReport report) {
    return new String(report.getReportAsData(), StandardCharsets.UTF_8).split("\r\n");
  }

  /**
   * @return the seeded patient with all its details, as the patient screens read it
   */
  static PatientDTO patient(long patientKey) throws Exception {
    return PatientManager.getByKeyOrICN(patientKey, "", TestDatabase.staff("10001"))[0];
  }

  static Date daysFromToday(int days) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }
}
