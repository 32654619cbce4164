package gov.va.med.br.dto;

/**
 * A patient at an institution (division); the place a review or exam belongs to.
 */
public class PatientDivisionDTO extends BaseDTO {

  private long patientDivisionKey = 0;
  private long patientKey = 0;
  private InstitutionDTO institution = null;

  public PatientDivisionDTO() {
    super();
  }

  /**
   * @param patientDivisionKey
   */
  public PatientDivisionDTO(long patientDivisionKey) {
    super();
    this.patientDivisionKey = patientDivisionKey;
  }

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
