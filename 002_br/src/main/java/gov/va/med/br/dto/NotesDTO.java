/*
 * Holds only a patient key, which is 0 until set; the setter stores any value unchecked.
 */
package gov.va.med.br.dto;

/**
 * One note of a patient.
 */
public class NotesDTO extends BaseDTO {

  private long patientKey = 0;

  public long getPatientKey() {
    return patientKey;
  }

  public void setPatientKey(long patientKey) {
    this.patientKey = patientKey;
  }
}
