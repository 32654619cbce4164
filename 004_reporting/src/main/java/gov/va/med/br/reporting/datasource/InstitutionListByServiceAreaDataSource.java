package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;

/**
 * Institution list by service area: one row per institution and service area.
 */
public class InstitutionListByServiceAreaDataSource extends BeanListDataSource {

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return ReportDAO.getInstitutionListByServiceArea();
   }
}
