package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;
import gov.va.med.br.reporting.model.ReferralDetail;
import gov.va.med.br.reporting.model.ReportCriteria;

import java.util.Collection;
import java.util.Collections;

/**
 * Referral detail: one row, the ReferralDetail of the criteria's referral number with the statuses
 * the referral went through.
 */
public class ReferralDetailDataSource extends BeanListDataSource {

   private final ReportCriteria criteria;

   public ReferralDetailDataSource(ReportCriteria criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      ReferralDetail detail = ReportDAO.getReferralDetail(criteria);
      detail.setStatuses(ReportDAO.getReferralStatuses(criteria));
      return Collections.singletonList(detail);
   }
}
