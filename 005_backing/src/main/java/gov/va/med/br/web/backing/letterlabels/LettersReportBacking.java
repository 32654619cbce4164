/*
 * Builds the patient letter report from the PatientLetterDTO that btnContinue puts in the flash
 * under LETTER_PRINT_PATIENT_MAILING_DETAILS. The constructor reads the DTO, clears the flash and
 * wraps the DTO in the report that getReport returns.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.dto.PatientLetterDTO;
import gov.va.med.br.reporting.reports.PatientLetterReport;
import gov.va.med.br.web.backing.ReportBaseBacking;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * BACKING BEAN：Letter Labels （Report)
 */
@ManagedBean(name = "lettersReportBacking", eager = true)
@ViewScoped
public class LettersReportBacking extends ReportBaseBacking<PatientLetterReport> {
	private static final long serialVersionUID = 6244798292834928863L;
	PatientLetterReport report = null;
	PatientLetterDTO dto = null;

	public LettersReportBacking() {
		dto = (PatientLetterDTO) getFlash().get("LETTER_PRINT_PATIENT_MAILING_DETAILS");
		getFlash().clear();
		report = new PatientLetterReport(dto);
	}

	@Override
	protected PatientLetterReport getReport() {
		return report;
	}
}
