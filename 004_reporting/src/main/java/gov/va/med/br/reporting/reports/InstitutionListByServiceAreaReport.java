package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.InstitutionListByServiceAreaDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Takes no criteria. getInternalDataSource delegates to the static getDataSource, so both paths
 * return a new InstitutionListByServiceAreaDataSource on every call.
 */
public class InstitutionListByServiceAreaReport extends BaseReport {

   /**
    * This method fetches the data source for Institution List By Service Area
    * report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new InstitutionListByServiceAreaDataSource();

   }

   /**
    * This method fetches the data source for Institution List By Service Area
    * report.
    * 
    * @return JRDataSource
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      return getDataSource();

   }

   @Override
   protected String getJasperReportPath() {
      // Classpath location of the compiled layout, which is loaded by path. Renaming the .jasper
      // resource means changing this string.
      return "/gov/va/med/br/reporting/reports/InstitutionListByServiceArea.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRInstitutionListByServiceArea";

   }

}
