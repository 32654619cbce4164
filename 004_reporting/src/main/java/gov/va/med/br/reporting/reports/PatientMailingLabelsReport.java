package gov.va.med.br.reporting.reports;

import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.reporting.datasource.LetterLabelsPrintPatMailingDataSource;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Mailing labels in two possible formats - Avery 5160/8160 or Avery 5162,
 * each with its own jasper report.
 */
public class PatientMailingLabelsReport extends BaseReport {

    private String jasperReportPath5162 = "";
    private String jasperReportPath5160 = "";
    /**
     * Empty until setOutputFileName is called. getOutputFileName returns it exactly as stored and
     * supplies no default name.
     */
    private String outputFileName = "";
    /**
     * The label type, sort order and patients to print (as LetterLabelsPrintPatientMailingReport).
     */
    private LetterLabelsPrintPatMailingDTO criteria = null;

    public void setCriteria(LetterLabelsPrintPatMailingDTO criteria) {
        this.criteria = criteria;
    }
    
    @Override
    protected JRDataSource getInternalDataSource() {
        return new LetterLabelsPrintPatMailingDataSource(criteria);
    }

    @Override
    protected String getJasperReportPath() {
        // The layout of the criteria's label type; without criteria there is nothing to print.
        return criteria == null ? null : criteria.getCurrentLabelType().contains("AVERY 5160(8160)")
                ? getJasperReportPath5160() : getJasperReportPath5162();
    }

    /**
     * Always returns the fixed 5160/8160 layout path. The field set by setJasperReportPath5160 is
     * not consulted.
     */
    public String getJasperReportPath5160() {
        return "/gov/va/med/br/reporting/reports/PatientMailingLabels5160.jasper";
    }

    public void setJasperReportPath5160(String jasperReportPath5160) {
        this.jasperReportPath5160 = jasperReportPath5160;
    }

    /**
     * Always returns the fixed 5162 layout path, whatever setJasperReportPath5162 stored.
     */
    public String getJasperReportPath5162() {
        return "/gov/va/med/br/reporting/reports/PatientMailingLabels5162.jasper";
    }

    public void setJasperReportPath5162(String jasperReportPath5162) {
        this.jasperReportPath5162 = jasperReportPath5162;
    }

    @Override
    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

   
}
