package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;

/**
 * Role to menu item assignment: one row per menu item of a role (fields description,
 * role.description).
 */
public class RoleMenuItemAssignmentDataSource extends BeanListDataSource {

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return ReportDAO.getRoleMenuItemAssignment();
   }
}
