/*
 * Prints patient mailing labels. The criteria given at construction feed a new data source on each
 * request, and the criteria's current label type picks one of two Jasper label layouts.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.reporting.datasource.LetterLabelsPrintPatMailingDataSource;

import net.sf.jasperreports.engine.JRDataSource;

public class LetterLabelsPrintPatientMailingReport extends BaseReport {

   LetterLabelsPrintPatMailingDTO criteria = null;

   public LetterLabelsPrintPatientMailingReport(LetterLabelsPrintPatMailingDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   protected JRDataSource getInternalDataSource() {
      return new LetterLabelsPrintPatMailingDataSource(criteria);
   }

   @Override
   protected String getJasperReportPath() {
      // A label type containing "AVERY 5160(8160)" selects the 5160 layout. Every other label type
      // falls through to the 5162 layout.
      if (criteria.getCurrentLabelType().contains("AVERY 5160(8160)")) {
          return "/gov/va/med/br/reporting/reports/PatientMailingLabels5160.jasper";
       } else {
          return "/gov/va/med/br/reporting/reports/PatientMailingLabels5162.jasper";
       }
   }
   

   @Override
   public String getOutputFileName() {
      return "LetterLabelPrintPatientMailingReport";
   }

}
