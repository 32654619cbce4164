/*
 * Produces a referral's history as a Jasper report. The criteria given at construction feed a new
 * history data source on each request, with a fixed layout and the fixed output name
 * "Referral_History".
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.ReferralHistoryDataSource;
import gov.va.med.br.reporting.model.ReportCriteria;

import net.sf.jasperreports.engine.JRDataSource;

public class ReferralHistoryReport extends BaseReport {

   ReportCriteria criteria = null;

   public ReferralHistoryReport(ReportCriteria criteria) {
      this.criteria = criteria;
   }

   /**
    * This method fetches the data source for Referral History Report.
    * 
    * @return JRDataSource
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      // A new data source on each call means each run starts at the first row instead of sharing a
      // position.
      return new ReferralHistoryDataSource(criteria);
   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/ReferralHistory.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "Referral_History";

   }

}
