/*
 * Mutable bean of patient display properties, stored as given by the setters and returned
 * unchanged by the getters, with no validation. Birth, review and enrollment dates are Date
 * objects. Every other value is a string, including two date-like fields, so a report formats the
 * former and prints the latter as they are. EyeExamPatient extends it with exam data.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * A patient line of a report. The report fills only the properties it shows; dateOfDeath and
 * inactivationDate are display text.
 */
public class Patient {
    private String name;
    /**
     * The SSN is held as a String, so leading zeros and any separators are kept. Nothing here
     * checks or masks it.
     */
    private String ssn;
    private Date dateOfBirth;
    private String gender;
    private String status;
    private String type;
    private String institution;
    /**
     * Eligibility and priority level are free text, so this class enforces no set of allowed
     * values.
     */
    private String vistEligibility;
    private String priorityLevel;
    /**
     * Review and enrollment dates are mutable java.util.Date objects. The setter keeps the
     * reference passed in, so changing that Date later also changes this patient's value.
     */
    private Date vistReviewDate;
    private Date enrollmentDate;
    private String dateOfDeath;
    private String referralCode;
    /**
     * active is a String flag, so a missing value stays null rather than defaulting to false as a
     * boolean would.
     */
    private String active;
    private String inactivationDate;
    private String reason;
    /**
     * County, city, zipcode and state are separate strings. A zipcode keeps its leading zeros and
     * any extension exactly as given.
     */
    private String county;
    private String city;
    private String zipcode;
    private String state;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSsn() { return ssn; }
    public void setSsn(String ssn) { this.ssn = ssn; }
    public Date getDateOfBirth() { return dateOfBirth; }
    public void setDateOfBirth(Date dateOfBirth) { this.dateOfBirth = dateOfBirth; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getInstitution() { return institution; }
    public void setInstitution(String institution) { this.institution = institution; }
    public String getVistEligibility() { return vistEligibility; }
    public void setVistEligibility(String vistEligibility) { this.vistEligibility = vistEligibility; }
    public String getPriorityLevel() { return priorityLevel; }
    public void setPriorityLevel(String priorityLevel) { this.priorityLevel = priorityLevel; }
    public Date getVistReviewDate() { return vistReviewDate; }
    public void setVistReviewDate(Date vistReviewDate) { this.vistReviewDate = vistReviewDate; }
    public Date getEnrollmentDate() { return enrollmentDate; }
    public void setEnrollmentDate(Date enrollmentDate) { this.enrollmentDate = enrollmentDate; }
    public String getDateOfDeath() { return dateOfDeath; }
    public void setDateOfDeath(String dateOfDeath) { this.dateOfDeath = dateOfDeath; }
    public String getReferralCode() { return referralCode; }
    public void setReferralCode(String referralCode) { this.referralCode = referralCode; }
    public String getActive() { return active; }
    public void setActive(String active) { this.active = active; }
    public String getInactivationDate() { return inactivationDate; }
    public void setInactivationDate(String inactivationDate) { this.inactivationDate = inactivationDate; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getZipcode() { return zipcode; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
}
