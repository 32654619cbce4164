package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.datasource.MenuItemListDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Takes no criteria. getInternalDataSource delegates to the static getDataSource, which returns a
 * new MenuItemListDataSource on every call, so each render starts its own iteration.
 */
public class MenuItemListReport extends BaseReport {

   /**
    * This method fetches the data source for Menu Item List report.
    * 
    * @return JRDataSource
    */
   public static JRDataSource getDataSource() {

      return new MenuItemListDataSource();

   }

   /**
    * This method fetches the data source for Menu Item List report.
    * 
    * @return JRDataSource
    */
   @Override
   protected JRDataSource getInternalDataSource() {

      return getDataSource();

   }

   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/MenuItemList.jasper";
   }

   @Override
   public String getOutputFileName() {
      return "BRMenuItemList";

   }

}
