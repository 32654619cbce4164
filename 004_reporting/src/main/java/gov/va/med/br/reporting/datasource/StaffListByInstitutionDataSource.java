package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;

/**
 * Staff list by institution: one row per staff member and institution (institution.name).
 */
public class StaffListByInstitutionDataSource extends BeanListDataSource {

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return ReportDAO.getStaffMemberByInstitution();
   }
}
