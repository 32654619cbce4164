/*
 * Holds one patient row of a search result, keyed by the patient key given to the constructor,
 * which has no setter. The person and patient type objects are created with the row and have no
 * setters, so their getters always return those same objects. The remaining fields are set one by
 * one.
 */
package gov.va.med.br.dto;

import gov.va.med.br.bo.CodeBO;
import gov.va.med.br.bo.PersonBO;

/**
 * One row of a patient search: a lighter form of PatientDTO with the mailing address only.
 */
public class PatientSearchResultDTO extends BaseDTO {

  private long patientKey = 0;
  private PersonBO patientInfo = new PersonBO("", "", "");
  private String icn = null;
  private CodeBO patientType = new CodeBO();
  /**
   * active defaults to false, so a row whose setActive is never called reads as inactive.
   */
  private boolean active = false;
  private String defaultClaimNumber = null;
  private char icnChangeNotification = 0;
  /**
   * mailingAddress stays null until setMailingAddress is called, so readers of getMailingAddress
   * must check for null.
   */
  private AddressDTO mailingAddress = null;
  private InstitutionDTO rosterInstitution = null;

  /**
   * @param patientKey
   */
  public PatientSearchResultDTO(long patientKey) {
    super();
    this.patientKey = patientKey;
  }

  public long getPatientKey() {
    return patientKey;
  }

  public PersonBO getPatientInfo() {
    return patientInfo;
  }

  public String getICN() {
    return icn;
  }

  public void setICN(String icn) {
    this.icn = icn;
  }

  public CodeBO getPatientType() {
    return patientType;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setDefaultClaimNumber(String defaultClaimNumber) {
    this.defaultClaimNumber = defaultClaimNumber;
  }

  public void setIcnChangeNotification(char icnChangeNotification) {
    this.icnChangeNotification = icnChangeNotification;
  }

  public AddressDTO getMailingAddress() {
    return mailingAddress;
  }

  public void setMailingAddress(AddressDTO mailingAddress) {
    this.mailingAddress = mailingAddress;
  }

  public void setRosterInstitution(InstitutionDTO rosterInstitution) {
    this.rosterInstitution = rosterInstitution;
  }
}
