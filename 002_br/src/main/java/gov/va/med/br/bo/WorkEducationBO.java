/*
 * Holds a patient's education and work details as a mutable bean made by the implicit no-arg
 * constructor. Fields start at their declared defaults ('U' for the three flags) and are filled in
 * through the setters, with no check on any value.
 */
package gov.va.med.br.bo;

/**
 * A patient's education and work: years of education, training or school, occupation and work
 * history. The flags are 'Y', 'N' or 'U'.
 */
public class WorkEducationBO extends BO {

  private static final long serialVersionUID = 1L;

  /**
   * 0 is both the starting value and a possible real count, so a never-set value cannot be told
   * apart from no education.
   */
  private int yearsOfEducation = 0;
  private char currentlyInTrainingOrSchool = 'U';
  /**
   * The text fields start as "" but their setters store null as given.
   */
  private String additionalEducationInfo = "";
  private String workHistory = "";
  private String primaryOccupation = "";
  private char currentlyEmployed = 'U';
  private char sightLossCausedJobLoss = 'U';

  public int getYearsOfEducation() {
    return yearsOfEducation;
  }

  public void setYearsOfEducation(int yearsOfEducation) {
    this.yearsOfEducation = yearsOfEducation;
  }

  /**
   * This getter and getCurrentlyEmployedChar carry a Char suffix while getSightLossCausedJobLoss
   * does not; all three return the raw flag char.
   */
  public char getCurrentlyInTrainingOrSchoolChar() {
    return currentlyInTrainingOrSchool;
  }

  /**
   * Flag setters accept any char; nothing here limits them to 'Y', 'N' or 'U'.
   */
  public void setCurrentlyInTrainingOrSchool(char currentlyInTrainingOrSchool) {
    this.currentlyInTrainingOrSchool = currentlyInTrainingOrSchool;
  }

  public String getAdditionalEducationInfo() {
    return additionalEducationInfo;
  }

  public void setAdditionalEducationInfo(String additionalEducationInfo) {
    this.additionalEducationInfo = additionalEducationInfo;
  }

  public String getWorkHistory() {
    return workHistory;
  }

  public void setWorkHistory(String workHistory) {
    this.workHistory = workHistory;
  }

  public String getPrimaryOccupation() {
    return primaryOccupation;
  }

  public void setPrimaryOccupation(String primaryOccupation) {
    this.primaryOccupation = primaryOccupation;
  }

  public char getCurrentlyEmployedChar() {
    return currentlyEmployed;
  }

  public void setCurrentlyEmployed(char currentlyEmployed) {
    this.currentlyEmployed = currentlyEmployed;
  }

  public char getSightLossCausedJobLoss() {
    return sightLossCausedJobLoss;
  }

  public void setSightLossCausedJobLoss(char sightLossCausedJobLoss) {
    this.sightLossCausedJobLoss = sightLossCausedJobLoss;
  }
}
