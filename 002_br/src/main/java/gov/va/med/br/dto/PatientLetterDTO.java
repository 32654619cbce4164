/*
 * Pairs a letter with the patient search rows it is for; patients starts as an empty array, not
 * null, so it can be iterated before setPatients replaces it.
 */
package gov.va.med.br.dto;

/**
 * A letter and the patients it is printed for.
 */
public class PatientLetterDTO extends BaseDTO {

  private LetterDTO letter = null;
  private PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];

  public PatientLetterDTO() {
    super();
  }

  public LetterDTO getLetter() {
    return letter;
  }

  public void setLetter(LetterDTO letter) {
    this.letter = letter;
  }

  public PatientSearchResultDTO[] getPatients() {
    return patients;
  }

  public void setPatients(PatientSearchResultDTO[] patients) {
    this.patients = patients;
  }
}
