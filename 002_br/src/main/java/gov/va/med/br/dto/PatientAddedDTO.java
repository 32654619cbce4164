/*
 * Both fields start empty: patient key 0 and institution null. Callers must check getInstitution
 * for null, and the setters store values as given.
 */
package gov.va.med.br.dto;

/**
 * Records at which institution a patient was added.
 */
public class PatientAddedDTO extends BaseDTO {

  private long patientKey = 0;
  private InstitutionDTO institution = null;

  public long getPatientKey() {
    return patientKey;
  }

  public void setPatientKey(long patientKey) {
    this.patientKey = patientKey;
  }

  public InstitutionDTO getInstitution() {
    return institution;
  }

  public void setInstitution(InstitutionDTO institution) {
    this.institution = institution;
  }
}
