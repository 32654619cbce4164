package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.VistAnnualReviewBO;

/**
 * One VIST annual review of a patient: the review itself, the division it belongs to and who
 * created and last modified it.
 */
public class VistAnnualReviewDTO extends BaseDTO {

  private long vistAnnualReviewKey = 0;
  private VistAnnualReviewBO vistAnnualReview = null;
  private PatientDivisionDTO patientDivision = null;
  private CreateModifyBO createModify = null;

  /**
   * @param vistAnnualReviewKey 0 for a new review
   * @param vistAnnualReview
   * @param patientDivision
   * @param createModify
   */
  public VistAnnualReviewDTO(long vistAnnualReviewKey, VistAnnualReviewBO vistAnnualReview,
      PatientDivisionDTO patientDivision, CreateModifyBO createModify) {
    super();
    this.vistAnnualReviewKey = vistAnnualReviewKey;
    this.vistAnnualReview = vistAnnualReview;
    this.patientDivision = patientDivision;
    this.createModify = createModify;
  }

  public long getVistAnnualReviewKey() {
    return vistAnnualReviewKey;
  }

  public VistAnnualReviewBO getVistAnnualReview() {
    return vistAnnualReview;
  }

  public PatientDivisionDTO getPatientDivision() {
    return patientDivision;
  }
}
