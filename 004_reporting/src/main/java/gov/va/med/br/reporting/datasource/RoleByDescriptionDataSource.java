package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;

/**
 * Role list by description: one row per role.
 */
public class RoleByDescriptionDataSource extends BeanListDataSource {

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return ReportDAO.getRolesByDescription();
   }
}
