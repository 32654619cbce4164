package gov.va.med.br.dto;

/**
 * A patient's ICN with the institution of its roster and the VistA institution it was first
 * added from; rows of the nightly PSD update.
 */
public class PatientAndHomeInstitutionDTO extends BaseDTO {

  private long patientKey = 0;
  private String icn = null;
  private long rosterInstitutionKey = 0;
  private long originalVistaInstitutionKey = 0;

  public PatientAndHomeInstitutionDTO() {
    super();
  }

  public void setPatientKey(long patientKey) {
    this.patientKey = patientKey;
  }

  public String getIcn() {
    return icn;
  }

  public void setIcn(String icn) {
    this.icn = icn;
  }

  public long getRosterInstitutionKey() {
    return rosterInstitutionKey;
  }

  public void setRosterInstitutionKey(long rosterInstitutionKey) {
    this.rosterInstitutionKey = rosterInstitutionKey;
  }

  public void setOriginalVistaInstitutionKey(long originalVistaInstitutionKey) {
    this.originalVistaInstitutionKey = originalVistaInstitutionKey;
  }
}
