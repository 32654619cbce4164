/*
 * Bean of one review's date, institution, status, location, type and eligibility. Setters store
 * values as given, and every field is null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One VIST annual review of a patient.
 */
public class VISTReview {
    /**
     * reviewDate is the only Date, held by the reference passed in. The institution is a name
     * string, not an Institution object.
     */
    private Date reviewDate;
    private String institution;
    private String status;
    private String location;
    private String type;
    /**
     * Eligibility is free text, and this class enforces no allowed values.
     */
    private String eligibilityOnReviewDate;

    public Date getReviewDate() { return reviewDate; }
    public void setReviewDate(Date reviewDate) { this.reviewDate = reviewDate; }
    public String getInstitution() { return institution; }
    public void setInstitution(String institution) { this.institution = institution; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getEligibilityOnReviewDate() { return eligibilityOnReviewDate; }
    public void setEligibilityOnReviewDate(String eligibilityOnReviewDate) { this.eligibilityOnReviewDate = eligibilityOnReviewDate; }
}
