package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.dao.ReportDAO;

import java.util.Collection;
import java.util.Collections;

/**
 * Referral rosters (by from and by to institution): one row, the ReferralRosterByFromInstitution of
 * the criteria (its referrals in referralRosters).
 */
public class ReferralRosterListByFromInstitutionDataSource extends BeanListDataSource {

   private final ReferralSearchCriteriaDTO criteria;

   public ReferralRosterListByFromInstitutionDataSource(ReferralSearchCriteriaDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      return Collections.singletonList(ReportDAO.getReferralRosterListByFromInstitution(criteria));
   }
}
