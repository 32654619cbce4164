/*
 * View-scoped report bean that builds a patient mailing labels report from three session
 * attributes: label type, sort order and patient list. The constructor copies these into a
 * LetterLabelsPrintPatMailingDTO and sets it as the report criteria. It then names the output
 * file, and ReportBaseBacking reaches the report through getReport.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.reporting.reports.PatientMailingLabelsReport;
import gov.va.med.br.web.backing.ReportBaseBacking;

import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

@ManagedBean(name = "letterLabelsPatientMailingLabelsReportBacking", eager = true)
@ViewScoped

public class LetterLabelsPatientMailingLabelsReportBacking extends ReportBaseBacking<PatientMailingLabelsReport> {

	private static final long serialVersionUID = 1L;

	/**
	 * Built by the constructor from the session attributes that
	 * LetterLabelsSelectPatientsListBacking.btnContinue sets.
	 */
	private PatientMailingLabelsReport report = null;

	private String reportType;

	private String reportSortOrder;

	private List<PatientSearchResultDTO> patientList = new ArrayList<PatientSearchResultDTO>();

	public LetterLabelsPatientMailingLabelsReportBacking() {
		// getSession(false) never creates a session. This constructor therefore needs an existing
		// session that already holds "reportType", "reportSortOrder" and "patients".
		HttpSession ses = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		this.reportType = (String) ses.getAttribute("reportType");
		this.reportSortOrder = (String) ses.getAttribute("reportSortOrder");
		this.patientList = (List<PatientSearchResultDTO>) ses.getAttribute("patients");
		LetterLabelsPrintPatMailingDTO criteria = new LetterLabelsPrintPatMailingDTO();
		criteria.setCurrentLabelType(reportType);
		criteria.setCurrentLabelSortOrder(reportSortOrder);
		// toArray with a zero-length array returns a new array sized to the list; for example,
		// three patients give a three-element array in list order.
		criteria.setPatients(patientList.toArray(new PatientSearchResultDTO[0]));
		report = new PatientMailingLabelsReport();
		report.setCriteria(criteria);
		// Base name of the file the generated report is written to.
		report.setOutputFileName("PatientMailingLabels");
	}

	/**
	 * @return report
	 */
	@Override
	public PatientMailingLabelsReport getReport() {
		return report;
	}

	/**
	 * @param report
	 */
	public void setReport(PatientMailingLabelsReport report) {
		this.report = report;
	}

}
