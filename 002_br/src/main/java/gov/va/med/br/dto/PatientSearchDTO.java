/*
 * Holds the criteria one patient search is run with: partial last name, first name and SSN as
 * strings, plus a patient type code. Each is set separately through its setter before the search
 * reads them.
 */
package gov.va.med.br.dto;

import gov.va.med.br.bo.CodeBO;

/**
 * Criteria of the internal patient search. An ICN takes precedence over the other criteria;
 * empty criteria add no condition.
 */
public class PatientSearchDTO extends BaseDTO {

  private String icn = null;
  private String partialLastName = null;
  private String partialFirstName = null;
  private String partialSSN = null;
  /**
   * patientType starts as a fresh CodeBO rather than null, so getPatientType can be read without a
   * null check unless setPatientType was given null.
   */
  private CodeBO patientType = new CodeBO();

  public PatientSearchDTO() {
    super();
  }

  public String getICN() {
    return icn;
  }

  public String getPartialLastName() {
    return partialLastName;
  }

  public void setPartialLastName(String partialLastName) {
    this.partialLastName = partialLastName;
  }

  public String getPartialFirstName() {
    return partialFirstName;
  }

  public void setPartialFirstName(String partialFirstName) {
    this.partialFirstName = partialFirstName;
  }

  public String getPartialSSN() {
    return partialSSN;
  }

  public void setPartialSSN(String partialSSN) {
    this.partialSSN = partialSSN;
  }

  public CodeBO getPatientType() {
    return patientType;
  }

  public void setPatientType(CodeBO patientType) {
    this.patientType = patientType;
  }
}
