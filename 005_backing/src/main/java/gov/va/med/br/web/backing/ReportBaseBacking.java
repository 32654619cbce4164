package gov.va.med.br.web.backing;

import gov.va.med.br.reporting.reports.BaseReport;

import java.io.ByteArrayInputStream;

import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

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

    /**
     * @return the report as a PDF download (p:fileDownload), produced when it is streamed
     */
    public StreamedContent getPdf()
    {
        T report = getReport();
        return DefaultStreamedContent.builder().name(report.getOutputFileName() + ".pdf").contentType("application/pdf")
                .stream(() -> new ByteArrayInputStream(report.getReportAsData())).build();
    }

    /**
     * @return the report as a CSV download, for the reports whose data is CSV text
     */
    public StreamedContent getCsv()
    {
        T report = getReport();
        return DefaultStreamedContent.builder().name(report.getOutputFileName() + ".csv").contentType("text/csv")
                .stream(() -> new ByteArrayInputStream(report.getReportAsData())).build();
    }
}
