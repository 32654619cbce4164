/*
 * Renders one patient record as a single-row Jasper report. The record is fetched through
 * ReportManager when the report is constructed, not when it is run. It can be replaced with
 * setPatientRecord before the data source is built.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.reporting.ReportManager;
import gov.va.med.br.reporting.model.PatientRecord;
import gov.va.med.br.reporting.model.ReportCriteria;

import java.util.Collections;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class PatientRecordReport extends BaseReport {

    ReportCriteria criteria = null;
    private String jasperReportPath = "";
    private String outputFileName = "";
    PatientRecord pr = null;

    public PatientRecordReport(ReportCriteria criteria) {
        this.criteria = criteria;

        // The lookup happens only here, so later changes to the criteria object do not fetch the
        // record again.
        pr = ReportManager.getPatientRecord(criteria);
    }

    @Override
    protected String getJasperReportPath() {
        return "/gov/va/med/br/reporting/reports/PatientRecord.jasper";
    }

    public void setJasperReportPath(String jasperReportPath) {
        this.jasperReportPath = jasperReportPath;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    @Override
    public String getOutputFileName() {
        return "Patient_Record";
    }

    /**
     * Replaces the record that the next getInternalDataSource call wraps as the report's single
     * row.
     */
    public void setPatientRecord(PatientRecord pr) {
        this.pr = pr;
    }

    public PatientRecord getPatientRecord() {
        return this.pr;
    }

    @Override
    protected JRDataSource getInternalDataSource() {
        // The one row of the report is the record read at construction.
        return new JRBeanCollectionDataSource(Collections.singletonList(pr));
    }

}
