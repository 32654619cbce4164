package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;
import java.util.Collections;

/**
 * Referral history: one row, the ReferralHistory of the criteria's patient (its referrals in
 * patient.referrals).
 */
public class ReferralHistoryDataSource extends BeanListDataSource {

   private final ReportCriteria criteria;

   public ReferralHistoryDataSource(ReportCriteria criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return Collections.singletonList(ReportDAO.getReferralHistory(criteria));
   }
}
