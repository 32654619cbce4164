/*
 * Flat bean for one roster line, carrying patient, institution, status and date values already
 * resolved to display strings or Dates. Setters store values as given. Every reference field is
 * null until set, and accessible is false until set. ReferralRosterByFromInstitution keeps these
 * lines in its referralRosters list.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One referral line of the referral rosters (by from and by to institution).
 */
public class ReferralRoster {
    private String referredToInstitution;
    private String referredFromInstitution;
    private String patientName;
    /**
     * The SSN is text, so leading zeros survive. The patient name is a single string and is not
     * split into parts.
     */
    private String ssn;
    private String serviceArea;
    private String status;
    private String referralType;
    private String createdBy;
    /**
     * Created, admit, discharge and offered service dates are Date references stored as passed in.
     * Each stays null when not set.
     */
    private Date createdDate;
    /**
     * Unlike the other dates, cancelWithdrawnDate is a String. It is kept in whatever format it
     * was given and compares as text, not by time.
     */
    private String cancelWithdrawnDate;
    private Date admitDate;
    private Date dischargeDate;
    private Date offeredServiceDate;
    /**
     * accessible is a primitive boolean, so an unset value reads as false. Its getter uses the get
     * prefix rather than is.
     */
    private boolean accessible;

    public String getReferredToInstitution() { return referredToInstitution; }
    public void setReferredToInstitution(String referredToInstitution) { this.referredToInstitution = referredToInstitution; }
    public String getReferredFromInstitution() { return referredFromInstitution; }
    public void setReferredFromInstitution(String referredFromInstitution) { this.referredFromInstitution = referredFromInstitution; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public String getSsn() { return ssn; }
    public void setSsn(String ssn) { this.ssn = ssn; }
    public String getServiceArea() { return serviceArea; }
    public void setServiceArea(String serviceArea) { this.serviceArea = serviceArea; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getReferralType() { return referralType; }
    public void setReferralType(String referralType) { this.referralType = referralType; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public String getCancelWithdrawnDate() { return cancelWithdrawnDate; }
    public void setCancelWithdrawnDate(String cancelWithdrawnDate) { this.cancelWithdrawnDate = cancelWithdrawnDate; }
    public Date getAdmitDate() { return admitDate; }
    public void setAdmitDate(Date admitDate) { this.admitDate = admitDate; }
    public Date getDischargeDate() { return dischargeDate; }
    public void setDischargeDate(Date dischargeDate) { this.dischargeDate = dischargeDate; }
    public Date getOfferedServiceDate() { return offeredServiceDate; }
    public void setOfferedServiceDate(Date offeredServiceDate) { this.offeredServiceDate = offeredServiceDate; }
    public boolean getAccessible() { return accessible; }
    public void setAccessible(boolean accessible) { this.accessible = accessible; }
}
