package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * The referrals of a patient created between start and end, with their current status.
 */
public class ReferralHistory {
    private Date start;
    private Date end;
    private ReferralPatient patient;

    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public ReferralPatient getPatient() { return patient; }
    public void setPatient(ReferralPatient patient) { this.patient = patient; }
}
