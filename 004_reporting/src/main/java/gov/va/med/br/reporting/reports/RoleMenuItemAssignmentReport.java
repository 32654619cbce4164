/*
 * Produces the role-to-menu-item assignment report. It takes no criteria, so each run builds a new
 * data source without arguments and uses a fixed layout and output name.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.RoleMenuItemAssignmentDataSource;

import net.sf.jasperreports.engine.JRDataSource;

public class RoleMenuItemAssignmentReport extends BaseReport {

   /**
    * This method returns the data source for Role Menu Item Assignment Report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new RoleMenuItemAssignmentDataSource();

   }

   @Override
   protected JRDataSource getInternalDataSource() {
      // The instance method delegates to the static factory, so both return the same kind of new
      // data source.
      return RoleMenuItemAssignmentReport.getDataSource();
   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/RoleMenuItemAssignment.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRRoleMenuAssignment";

   }

}
