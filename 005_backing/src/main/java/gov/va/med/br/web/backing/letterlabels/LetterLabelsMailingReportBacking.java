/*
 * View-scoped report bean. It builds a LetterLabelsPrintPatientMailingReport from mailing details
 * passed in the flash scope and hands it to ReportBaseBacking through getReport.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.reporting.reports.LetterLabelsPrintPatientMailingReport;
import gov.va.med.br.web.backing.ReportBaseBacking;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "letterLabelsMailingReportBacking", eager = true)
@ViewScoped
public class LetterLabelsMailingReportBacking extends ReportBaseBacking<LetterLabelsPrintPatientMailingReport> {

	private static final long serialVersionUID = 6244798292834928863L;
	LetterLabelsPrintPatientMailingReport report = null;
	LetterLabelsPrintPatMailingDTO dto = null;

	public LetterLabelsMailingReportBacking() {
		super();
		// The details are taken before the flash is cleared. If the entry is missing, dto is null
		// and the report is constructed with null.
		this.dto = (LetterLabelsPrintPatMailingDTO) getFlash().get("LETTER_LABELS_PRINT_PATIENT_MAILING_DETAILS");
		getFlash().clear();
		this.report = new LetterLabelsPrintPatientMailingReport(dto);
	}

	/**
	 * @return report
	 */
	@Override
	protected LetterLabelsPrintPatientMailingReport getReport() {
		return report;
	}

}
