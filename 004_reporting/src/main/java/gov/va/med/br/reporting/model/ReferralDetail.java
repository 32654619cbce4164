/*
 * Carries the details of one referral for a report: the patient it belongs to, identifying and
 * status text, the dates of its life cycle, who created and last changed it, and its list of
 * status entries. It is a plain mutable bean with no constructor, so every field is null until its
 * setter runs, and readers must allow for that. Setters store what they are given as is, so a Date
 * or list the caller changes later changes what this object returns.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;
import java.util.List;

public class ReferralDetail {
    /**
     * A ReferralPatient also holds its own referral list; setting the patient here does not add
     * this referral to that list.
     */
    private ReferralPatient patient;
    /**
     * Kept as text, while ReportCriteria holds a referral number as Long, so matching the two
     * needs a conversion.
     */
    private String referralNumber;
    private String referralType;
    private String currentReferralStatus;
    private String agencyType;
    private Date applicationStartDate;
    private String feeBasis;
    private String initiatingArea;
    /**
     * A String, not a number, so it is shown exactly as supplied; nothing here derives it from
     * createdReceivedDate or the current day, so it can go stale if the object is kept.
     */
    private String daysFromReferralReceivedToToday;
    private Date createdReceivedDate;
    private String createdBy;
    private Date lastModifiedDate;
    private String lastModifiedBy;
    /**
     * This admitted and discharged-or-transferred pair and the previous admit and discharge pair
     * below are independent fields; nothing checks that a discharge falls after its admission, and
     * any of them may be null.
     */
    private Date admittedDate;
    private Date dischargedTransferredDate;
    private Date previousAdmitDate;
    private Date previousDischargeDate;
    private String previousProgramType;
    private String specialCircumstances;
    private String fromInstitution;
    private String toInstitution;
    private String notes;
    /**
     * Null until setStatuses is called; no empty list is created here, unlike the referral list in
     * ReferralPatient.
     */
    private List<ReferralStatus> statuses;

    public ReferralPatient getPatient() {
        return patient;
    }

    public void setPatient(ReferralPatient patient) {
        this.patient = patient;
    }

    public String getReferralNumber() {
        return referralNumber;
    }

    public void setReferralNumber(String referralNumber) {
        this.referralNumber = referralNumber;
    }

    public String getReferralType() {
        return referralType;
    }

    public void setReferralType(String referralType) {
        this.referralType = referralType;
    }

    public String getCurrentReferralStatus() {
        return currentReferralStatus;
    }

    public void setCurrentReferralStatus(String currentReferralStatus) {
        this.currentReferralStatus = currentReferralStatus;
    }

    public String getAgencyType() {
        return agencyType;
    }

    public void setAgencyType(String agencyType) {
        this.agencyType = agencyType;
    }

    public Date getApplicationStartDate() {
        return applicationStartDate;
    }

    public void setApplicationStartDate(Date applicationStartDate) {
        this.applicationStartDate = applicationStartDate;
    }

    public String getFeeBasis() {
        return feeBasis;
    }

    public void setFeeBasis(String feeBasis) {
        this.feeBasis = feeBasis;
    }

    public String getInitiatingArea() {
        return initiatingArea;
    }

    public void setInitiatingArea(String initiatingArea) {
        this.initiatingArea = initiatingArea;
    }

    public String getDaysFromReferralReceivedToToday() {
        return daysFromReferralReceivedToToday;
    }

    public void setDaysFromReferralReceivedToToday(
        String daysFromReferralReceivedToToday) {
        this.daysFromReferralReceivedToToday = daysFromReferralReceivedToToday;
    }

    public Date getCreatedReceivedDate() {
        return createdReceivedDate;
    }

    public void setCreatedReceivedDate(Date createdReceivedDate) {
        this.createdReceivedDate = createdReceivedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getAdmittedDate() {
        return admittedDate;
    }

    public void setAdmittedDate(Date admittedDate) {
        this.admittedDate = admittedDate;
    }

    public Date getDischargedTransferredDate() {
        return dischargedTransferredDate;
    }

    public void setDischargedTransferredDate(Date dischargedTransferredDate) {
        this.dischargedTransferredDate = dischargedTransferredDate;
    }

    public Date getPreviousAdmitDate() {
        return previousAdmitDate;
    }

    public void setPreviousAdmitDate(Date previousAdmitDate) {
        this.previousAdmitDate = previousAdmitDate;
    }

    public Date getPreviousDischargeDate() {
        return previousDischargeDate;
    }

    public void setPreviousDischargeDate(Date previousDischargeDate) {
        this.previousDischargeDate = previousDischargeDate;
    }

    public String getPreviousProgramType() {
        return previousProgramType;
    }

    public void setPreviousProgramType(String previousProgramType) {
        this.previousProgramType = previousProgramType;
    }

    public String getSpecialCircumstances() {
        return specialCircumstances;
    }

    public void setSpecialCircumstances(String specialCircumstances) {
        this.specialCircumstances = specialCircumstances;
    }

    public String getFromInstitution() {
        return fromInstitution;
    }

    public void setFromInstitution(String fromInstitution) {
        this.fromInstitution = fromInstitution;
    }

    public String getToInstitution() {
        return toInstitution;
    }

    public void setToInstitution(String toInstitution) {
        this.toInstitution = toInstitution;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<ReferralStatus> getStatuses() {
        return statuses;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show up through
     * getStatuses.
     */
    public void setStatuses(List<ReferralStatus> statuses) {
        this.statuses = statuses;
    }
}
