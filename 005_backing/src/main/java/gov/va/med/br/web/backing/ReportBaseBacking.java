package gov.va.med.br.web.backing;

import gov.va.med.br.reporting.reports.BaseReport;

/**
 * Base of the report pages: each builds its report from the criteria handed over by its criteria
 * page.
 *
 * @param <T> the report
 */
public abstract class ReportBaseBacking<T extends BaseReport> extends BaseBacking
{
    private static final long serialVersionUID = 7466342418066541047L;

    /**
     * @return the report of this page
     */
    protected abstract T getReport();
}
