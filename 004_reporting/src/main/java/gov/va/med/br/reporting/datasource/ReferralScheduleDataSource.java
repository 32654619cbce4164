/*
 * Gives the report one row: the schedule ReportDAO builds for the criteria, read when the report
 * first asks for a row.
 */
package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;
import java.util.Collections;

/**
 * Referral schedule: one row, the ReferralScheduleMain of the criteria (its referrals in
 * referralScheduleSub).
 */
public class ReferralScheduleDataSource extends BeanListDataSource {

   private final ReferralSearchCriteriaDTO criteria;

   public ReferralScheduleDataSource(ReferralSearchCriteriaDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      // A singleton list makes the report pass once over the whole schedule object.
      return Collections.singletonList(ReportDAO.getReferralSchedule(criteria));
   }
}
