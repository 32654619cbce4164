/*
 * Holds a patient's general health record as a mutable bean made by the implicit no-arg
 * constructor. Fields start at their defaults and are filled in through the setters.
 */
package gov.va.med.br.bo;

import java.util.Date;

/**
 * A patient's general health: the last medical exam (date, and whether the VA did it: 'Y', 'N'
 * or 'U') and free text.
 */
public class GeneralHealthBO extends BO {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null until set, so readers of the date must handle a patient with no recorded exam.
   */
  private Date lastMedicalExamDate = null;
  /**
   * Reads as 'U' until a setter stores something else; the setter accepts any char.
   */
  private char lastMedicalExamVA = 'U';
  /**
   * Both text fields start as "" but their setters store null as given.
   */
  private String generalHealthText = "";
  private String additionalMedicalText = "";

  public Date getLastMedicalExamDate() {
    return lastMedicalExamDate;
  }

  public void setLastMedicalExamDate(Date lastMedicalExamDate) {
    this.lastMedicalExamDate = lastMedicalExamDate;
  }

  public char getLastMedicalExamVA() {
    return lastMedicalExamVA;
  }

  public void setLastMedicalExamVA(char lastMedicalExamVA) {
    this.lastMedicalExamVA = lastMedicalExamVA;
  }

  public String getGeneralHealthText() {
    return generalHealthText;
  }

  public void setGeneralHealthText(String generalHealthText) {
    this.generalHealthText = generalHealthText;
  }

  public String getAdditionalMedicalText() {
    return additionalMedicalText;
  }

  public void setAdditionalMedicalText(String additionalMedicalText) {
    this.additionalMedicalText = additionalMedicalText;
  }
}
