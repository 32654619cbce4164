package gov.va.med.br.bo;

import java.util.Date;

/**
 * A patient's eye health history: onset of the vision loss, family history of eye disease and
 * an eye prosthesis ('Y', 'N' or 'U') with its replacement date.
 */
public class OccularHealthBO extends BO {

  private static final long serialVersionUID = 1L;

  private int visionLossOnsetYear = 0;
  private String familyEyeDiseaseHistory = "";
  private char eyeProsthesisExists = 'U';
  private Date eyeProsthesisReplaceDate = null;

  public int getVisionLossOnsetYear() {
    return visionLossOnsetYear;
  }

  public void setVisionLossOnsetYear(int visionLossOnsetYear) {
    this.visionLossOnsetYear = visionLossOnsetYear;
  }

  public String getFamilyEyeDiseaseHistory() {
    return familyEyeDiseaseHistory;
  }

  public void setFamilyEyeDiseaseHistory(String familyEyeDiseaseHistory) {
    this.familyEyeDiseaseHistory = familyEyeDiseaseHistory;
  }

  public char getEyeProsthesisExists() {
    return eyeProsthesisExists;
  }

  public void setEyeProsthesisExists(char eyeProsthesisExists) {
    this.eyeProsthesisExists = eyeProsthesisExists;
  }

  public Date getEyeProsthesisReplaceDate() {
    return eyeProsthesisReplaceDate;
  }

  public void setEyeProsthesisReplaceDate(Date eyeProsthesisReplaceDate) {
    this.eyeProsthesisReplaceDate = eyeProsthesisReplaceDate;
  }
}
