/*
 * Backs the page for the referral roster by receiving institution report. The constructor fetches
 * the search criteria that ReferralRosterByToInstitutionBacking stored under
 * "referralRosterListByToInstitution", reading the flash first and falling back to the session
 * copy when the flash has none. It builds the report from those criteria once, and getReport hands
 * that same report to ReportBaseBacking.
 */
package gov.va.med.br.web.backing.printreports;

import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.reports.ReferralRosterListByToInstitutionReport;
import gov.va.med.br.web.backing.ReportBaseBacking;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name="referralRosterByToInstitutionReportBacking", eager=true)
@ViewScoped
public class ReferralRosterByToInstitutionReportBacking extends ReportBaseBacking<ReferralRosterListByToInstitutionReport> {

	private static final long serialVersionUID = -1375996293473333154L;
	
	ReferralRosterListByToInstitutionReport report = null;
	ReferralSearchCriteriaDTO criteria = null;
	
	public ReferralRosterByToInstitutionReportBacking(){
		criteria = (ReferralSearchCriteriaDTO)getFlash().get("referralRosterListByToInstitution");
		if (criteria == null) {
			criteria = (ReferralSearchCriteriaDTO)getSession(true).getAttribute("referralRosterListByToInstitution");
		}
		// If neither scope holds criteria, the report is still constructed, with null criteria.
		report = new ReferralRosterListByToInstitutionReport(criteria);				
	}

	@Override
	protected ReferralRosterListByToInstitutionReport getReport() {
		return report;
	}

}
