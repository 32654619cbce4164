package gov.va.med.br.dto;

/**
 * Criteria of the waitlist report. Declares no fields or methods of its own; only what BaseDTO provides.
 */
public class WaitlistReportCriteriaDTO extends BaseDTO {
}
