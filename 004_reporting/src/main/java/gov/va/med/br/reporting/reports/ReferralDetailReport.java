/*
 * Builds the detail report for one referral from the given criteria. It uses a fixed layout and
 * names the output after the criteria's referral number.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.ReferralDetailDataSource;
import gov.va.med.br.reporting.model.ReportCriteria;

import net.sf.jasperreports.engine.JRDataSource;

public class ReferralDetailReport extends BaseReport {

   ReportCriteria criteria = null;

   public ReferralDetailReport(ReportCriteria criteria) {
      this.criteria = criteria;
   }

   @Override
   protected JRDataSource getInternalDataSource() {

      return new ReferralDetailDataSource(criteria);
   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/ReferralDetail.jasper";
   }

   @Override
   public String getOutputFileName() {
      // For referral number 1234 the name is "Referral_Detail_1234".
      return "Referral_Detail_" + criteria.getReferralNumber();

   }

}
