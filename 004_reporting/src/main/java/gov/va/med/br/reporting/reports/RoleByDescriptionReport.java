package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.RoleByDescriptionDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Takes no criteria. Each getInternalDataSource call returns a new RoleByDescriptionDataSource
 * through the public static getDataSource, which can also be called without an instance.
 */
public class RoleByDescriptionReport extends BaseReport {

   /**
    * This method fetches the data source for Role List By Description report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new RoleByDescriptionDataSource();

   }

   /**
    * This method fetches the data source for Role List By Description report.
    * 
    * @return JRDataSource
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      return getDataSource();

   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/RoleListByDescription.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRRollListByDesc";

   }

}
