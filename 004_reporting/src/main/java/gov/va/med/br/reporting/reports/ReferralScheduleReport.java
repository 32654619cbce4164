package gov.va.med.br.reporting.reports;

import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.datasource.ReferralScheduleDataSource;

import net.sf.jasperreports.engine.JRDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class fetches the data source for Referral Schedule report.
 * 
 */
public class ReferralScheduleReport extends BaseReport {

   /**
    * A new data source is built from this object on every getInternalDataSource call, so the
    * criteria's state at that moment is what the schedule uses.
    */
   ReferralSearchCriteriaDTO criteria;
   private static final Logger log = LogManager.getLogger( ReferralScheduleReport.class );
   public ReferralScheduleReport(ReferralSearchCriteriaDTO criteria) {
      this.criteria = criteria;
   }

   /**
    * This method returns the data source.
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      return new ReferralScheduleDataSource(criteria);
   }

   /**
    * This method returns the path in string.
    */
   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/ReferralSchedule.jasper";
   }

   /**
    * This method returns the name of the output file.
    */
   @Override
   public String getOutputFileName() {
      // Fixed name. Unlike the referral detail report, the criteria are not part of it, so
      // successive exports share the same name.
      return "BR_Referral_Schedule";

   }
}
