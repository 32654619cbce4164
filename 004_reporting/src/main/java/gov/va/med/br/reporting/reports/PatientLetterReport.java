/*
 * Produces patient letters as a Jasper report with a fixed layout and output name. Whenever a data
 * source is requested, the criteria passed at construction are wrapped in a new letters data
 * source.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.dto.PatientLetterDTO;
import gov.va.med.br.reporting.datasource.PatientLettersDataSource;

import net.sf.jasperreports.engine.JRDataSource;

public class PatientLetterReport extends BaseReport {
   private static final long serialVersionUID = 1L;
   
     
   PatientLetterDTO criteria = null;

   public PatientLetterReport(PatientLetterDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   public String getOutputFileName() {
      return "PatientLetters";
   }

   @Override
   protected JRDataSource getInternalDataSource() {
      // Each call builds a new data source, so each run starts reading at its first row.
      return new PatientLettersDataSource(criteria);
   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/PatientLetter.jasper";
   }

}
