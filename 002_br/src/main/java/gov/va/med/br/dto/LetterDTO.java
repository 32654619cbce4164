/*
 * A mutable bean whose key starts at 0 and whose name and text start empty. The institution starts
 * as an empty InstitutionDTO, so getInstitution gives a usable object (id 0, empty strings) until
 * a setter replaces it.
 */
package gov.va.med.br.dto;

/**
 * A letter template of an institution. A key of 0 marks a letter not yet saved.
 */
public class LetterDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private long letterKey = 0;
  private String letterName = "";
  private String letterText = "";
  private InstitutionDTO institution = new InstitutionDTO();

  public LetterDTO() {
    super();
  }

  public long getLetterKey() {
    return letterKey;
  }

  public void setLetterKey(long letterKey) {
    this.letterKey = letterKey;
  }

  public String getLetterName() {
    return letterName;
  }

  public void setLetterName(String letterName) {
    this.letterName = letterName;
  }

  public String getLetterText() {
    return letterText;
  }

  public void setLetterText(String letterText) {
    this.letterText = letterText;
  }

  public InstitutionDTO getInstitution() {
    return institution;
  }

  /**
   * Passing null here makes getInstitution return null from then on.
   */
  public void setInstitution(InstitutionDTO institution) {
    this.institution = institution;
  }
}
