package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.StaffListByRoleDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Takes no criteria. getInternalDataSource delegates to the static getDataSource, which returns a
 * new StaffListByRoleDataSource on every call.
 */
public class StaffListByRoleReport extends BaseReport {

   /**
    * This method fetches the data source for Staff List By Role report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new StaffListByRoleDataSource();

   }

   /**
    * This method fetches the data source for Staff List By Role report.
    * 
    * @return JRDataSource
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      return getDataSource();

   }

   @Override
   protected String getJasperReportPath() {
      // The resource name omits "List", unlike the class name.
      return "/gov/va/med/br/reporting/reports/StaffByRole.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRStaffByRole";

   }

}
