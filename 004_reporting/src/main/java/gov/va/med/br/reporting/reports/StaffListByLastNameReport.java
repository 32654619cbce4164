package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.StaffListByLastNameDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Takes no criteria. getInternalDataSource delegates to the static getDataSource, which returns a
 * new StaffListByLastNameDataSource on every call.
 */
public class StaffListByLastNameReport extends BaseReport {

   /**
    * This method fetches the data source for Staff list by Last Name report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new StaffListByLastNameDataSource();

   }

   /**
    * This method fetches the data source for Staff list by Last Name report.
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
      return "/gov/va/med/br/reporting/reports/StaffByLastName.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRStaffByLastName";

   }

}
