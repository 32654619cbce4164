/*
 * Bean of one referral's number, date, type, institutions, status, creator and modification date.
 * Setters store values as given, and every field is null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One referral line of the referral history.
 */
public class Referral {
    /**
     * The referral number is text, so ordering by it is alphabetic: "10" sorts before "9".
     */
    private String referralNumber;
    private Date referralDate;
    private String referralType;
    /**
     * Both institutions are names held as text, not Institution objects, so no key is carried with
     * them.
     */
    private String fromInstitution;
    private String toInstitution;
    private String status;
    private String createdBy;
    /**
     * modifiedDate and referralDate are the only Date fields. Each is held by the reference passed
     * to its setter.
     */
    private Date modifiedDate;

    public String getReferralNumber() { return referralNumber; }
    public void setReferralNumber(String referralNumber) { this.referralNumber = referralNumber; }
    public Date getReferralDate() { return referralDate; }
    public void setReferralDate(Date referralDate) { this.referralDate = referralDate; }
    public String getReferralType() { return referralType; }
    public void setReferralType(String referralType) { this.referralType = referralType; }
    public String getFromInstitution() { return fromInstitution; }
    public void setFromInstitution(String fromInstitution) { this.fromInstitution = fromInstitution; }
    public String getToInstitution() { return toInstitution; }
    public void setToInstitution(String toInstitution) { this.toInstitution = toInstitution; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
}
