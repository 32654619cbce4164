package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * The VIST annual reviews of a patient between start and end.
 */
public class VISTReviewHistory {
    private Date start;
    private Date end;
    private VISTReviewPatient patient;

    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public VISTReviewPatient getPatient() { return patient; }
    public void setPatient(VISTReviewPatient patient) { this.patient = patient; }
}
