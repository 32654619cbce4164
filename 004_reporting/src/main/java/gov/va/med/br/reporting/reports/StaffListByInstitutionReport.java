/*
 * Lists staff by institution as a Jasper report with no criteria. The static getDataSource factory
 * and the instance override return the same kind of new data source, paired with a fixed layout
 * and output file name.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.StaffListByInstitutionDataSource;

import net.sf.jasperreports.engine.JRDataSource;

public class StaffListByInstitutionReport extends BaseReport {

   /**
    * This method returns the data source for Staff List by Institution Report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      // Each call returns a new instance, so separate runs do not share a row position.
      return new StaffListByInstitutionDataSource();

   }

   @Override
   protected JRDataSource getInternalDataSource() {
      return StaffListByInstitutionReport.getDataSource();
   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/StaffByInstitution.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRStaffListByInstitution";

   }

}
