/*
 * Holds one annual review as a date, three CodeDTO values and an eligibility text, all supplied by
 * the constructor and then read or replaced through matching getters and setters. No value is
 * checked or derived here.
 */
package gov.va.med.br.bo;

import gov.va.med.br.dto.CodeDTO;

import java.util.Date;

/**
 * One VIST annual review: its date, status, type and location codes, and the patient's
 * eligibility on the review date.
 */
public class VistAnnualReviewBO extends BO {

  private static final long serialVersionUID = 1L;

  /**
   * These starting values are always replaced, since the only constructor assigns every field.
   */
  private Date reviewDate = null;
  /**
   * The three codes are CodeDTO references; getters return and setters store the same object, so
   * changes made to a returned code show in this review.
   */
  private CodeDTO statusCode = null;
  private CodeDTO typeCode = null;
  private CodeDTO locationCode = null;
  private String eligibilityOnReviewDate = "";

  /**
   * Arguments follow the field order and are stored unchecked, so a null date or code is kept as
   * null.
   */
  public VistAnnualReviewBO(Date reviewDate, CodeDTO statusCode, CodeDTO typeCode,
      CodeDTO locationCode, String eligibilityOnReviewDate) {
    super();
    this.reviewDate = reviewDate;
    this.statusCode = statusCode;
    this.typeCode = typeCode;
    this.locationCode = locationCode;
    this.eligibilityOnReviewDate = eligibilityOnReviewDate;
  }

  public Date getReviewDate() {
    return reviewDate;
  }

  public void setReviewDate(Date reviewDate) {
    this.reviewDate = reviewDate;
  }

  public CodeDTO getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(CodeDTO statusCode) {
    this.statusCode = statusCode;
  }

  public CodeDTO getTypeCode() {
    return typeCode;
  }

  public void setTypeCode(CodeDTO typeCode) {
    this.typeCode = typeCode;
  }

  public CodeDTO getLocationCode() {
    return locationCode;
  }

  public void setLocationCode(CodeDTO locationCode) {
    this.locationCode = locationCode;
  }

  public String getEligibilityOnReviewDate() {
    return eligibilityOnReviewDate;
  }

  public void setEligibilityOnReviewDate(String eligibilityOnReviewDate) {
    this.eligibilityOnReviewDate = eligibilityOnReviewDate;
  }
}
