/*
 * Bean pairing a date range with one EyeExamPatient. The range is stored as given, nothing checks
 * that start comes before end, and every field is null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * The eye exams of a patient between start and end.
 */
public class EyeExamHistory {
    private Date start;
    private Date end;
    private EyeExamPatient patient;

    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public EyeExamPatient getPatient() { return patient; }
    public void setPatient(EyeExamPatient patient) { this.patient = patient; }
}
