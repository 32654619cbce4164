package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;

/**
 * Menu item list: one row per menu item.
 */
public class MenuItemListDataSource extends BeanListDataSource {

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return ReportDAO.getMenuListItem();
   }
}
