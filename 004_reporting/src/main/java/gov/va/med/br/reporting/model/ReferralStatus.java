/*
 * Bean of one status entry with its reason, offer answer, offered service date and modifier.
 * Setters store values as given, and every field is null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One status a referral went through (referral detail).
 */
public class ReferralStatus {
    private String status;
    private String statusChangeReason;
    /**
     * offerAccepted is text, not a boolean, so a missing answer stays null rather than reading as
     * false.
     */
    private String offerAccepted;
    /**
     * Both dates are Date references kept as they were passed in.
     */
    private Date offeredServiceDate;
    private String modifiedBy;
    private Date modifiedDate;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getStatusChangeReason() { return statusChangeReason; }
    public void setStatusChangeReason(String statusChangeReason) { this.statusChangeReason = statusChangeReason; }
    public String getOfferAccepted() { return offerAccepted; }
    public void setOfferAccepted(String offerAccepted) { this.offerAccepted = offerAccepted; }
    public Date getOfferedServiceDate() { return offeredServiceDate; }
    public void setOfferedServiceDate(Date offeredServiceDate) { this.offeredServiceDate = offeredServiceDate; }
    public String getModifiedBy() { return modifiedBy; }
    public void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
}
