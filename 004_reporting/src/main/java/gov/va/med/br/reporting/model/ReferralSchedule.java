/*
 * Flat bean for one schedule line, with referral, patient, institution and date values held as
 * strings or Dates. Setters store values as given with no checks, and every field is null until
 * set. ReferralScheduleMain keeps these lines in its referralScheduleSub list.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One referral line of the referral schedule.
 */
public class ReferralSchedule {
    /**
     * The referral number is text, so ordering by it is alphabetic: "100" sorts before "99".
     */
    private String referralNumber;
    private String patientName;
    /**
     * The SSN is a String, so leading zeros and separators are kept as given.
     */
    private String ssn;
    private String serviceArea;
    /**
     * Status and type are free text, so this class enforces no allowed values.
     */
    private String referralStatus;
    private String referralType;
    private String fromInstitution;
    private String toInstitution;
    private String createdBy;
    private Date createdDate;
    /**
     * Scheduled service, admit and discharge dates are Date references stored as passed in.
     * Changing the caller's Date object afterwards also changes this line.
     */
    private Date scheduledServiceDate;
    private Date admitDate;
    private Date dischargeDate;
    /**
     * Unlike the other dates, cancelWithdrawnDate is a String. It keeps whatever format it was
     * given and compares as text, not as a date.
     */
    private String cancelWithdrawnDate;
    /**
     * special is free text with no checks, and it stays null when not set.
     */
    private String special;

    public String getReferralNumber() { return referralNumber; }
    public void setReferralNumber(String referralNumber) { this.referralNumber = referralNumber; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public String getSsn() { return ssn; }
    public void setSsn(String ssn) { this.ssn = ssn; }
    public String getServiceArea() { return serviceArea; }
    public void setServiceArea(String serviceArea) { this.serviceArea = serviceArea; }
    public String getReferralStatus() { return referralStatus; }
    public void setReferralStatus(String referralStatus) { this.referralStatus = referralStatus; }
    public String getReferralType() { return referralType; }
    public void setReferralType(String referralType) { this.referralType = referralType; }
    public String getFromInstitution() { return fromInstitution; }
    public void setFromInstitution(String fromInstitution) { this.fromInstitution = fromInstitution; }
    public String getToInstitution() { return toInstitution; }
    public void setToInstitution(String toInstitution) { this.toInstitution = toInstitution; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public Date getScheduledServiceDate() { return scheduledServiceDate; }
    public void setScheduledServiceDate(Date scheduledServiceDate) { this.scheduledServiceDate = scheduledServiceDate; }
    public Date getAdmitDate() { return admitDate; }
    public void setAdmitDate(Date admitDate) { this.admitDate = admitDate; }
    public Date getDischargeDate() { return dischargeDate; }
    public void setDischargeDate(Date dischargeDate) { this.dischargeDate = dischargeDate; }
    public String getCancelWithdrawnDate() { return cancelWithdrawnDate; }
    public void setCancelWithdrawnDate(String cancelWithdrawnDate) { this.cancelWithdrawnDate = cancelWithdrawnDate; }
    public String getSpecial() { return special; }
    public void setSpecial(String special) { this.special = special; }
}
