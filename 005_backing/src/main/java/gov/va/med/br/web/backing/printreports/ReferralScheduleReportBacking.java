/*
 * Backs the referral schedule report page. The constructor takes the criteria that
 * ReferralScheduleReportCriteriaBacking put in the flash under "criteria", clears the flash, and
 * builds the report that getReport returns.
 */
package gov.va.med.br.web.backing.printreports;

import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.reports.ReferralScheduleReport;
import gov.va.med.br.web.backing.ReportBaseBacking;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean(name="referralScheduleReportBacking", eager=true)
@ViewScoped
public class ReferralScheduleReportBacking extends ReportBaseBacking<ReferralScheduleReport> {

	private static final long serialVersionUID = -4632647633945221055L;
	private static final Logger log = LogManager.getLogger(ReferralScheduleReportBacking.class);
	ReferralSearchCriteriaDTO criteria = null;
	ReferralScheduleReport report = null;
	
	public ReferralScheduleReportBacking() {
		criteria = (ReferralSearchCriteriaDTO)getFlash().get("criteria");
		// Clearing removes every flash entry, not only "criteria"; since there is no session
		// fallback, a bean built after this point without a new submit gets null criteria.
		getFlash().clear();
		log.info("ReferralScheduleReportBacking>");
		report = new ReferralScheduleReport(criteria);
	}
	
	@Override
	protected ReferralScheduleReport getReport() {
		return report;
	}

	
}
