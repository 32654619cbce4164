/*
 * A mutable bean. The label type and sort order start as empty strings, and the patient array
 * starts with no elements rather than as null, so a fresh object can be looped over at once.
 * Setters store values as given.
 */
package gov.va.med.br.dto;

/**
 * Criteria of the patient mailing-labels report: the label type, the sort order and the patients
 * to print labels for.
 */
public class LetterLabelsPrintPatMailingDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private String currentLabelType = "";
  private String currentLabelSortOrder = "";
  private PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];

  public LetterLabelsPrintPatMailingDTO() {
    super();
  }

  public String getCurrentLabelType() {
    return currentLabelType;
  }

  public void setCurrentLabelType(String currentLabelType) {
    this.currentLabelType = currentLabelType;
  }

  public String getCurrentLabelSortOrder() {
    return currentLabelSortOrder;
  }

  public void setCurrentLabelSortOrder(String currentLabelSortOrder) {
    this.currentLabelSortOrder = currentLabelSortOrder;
  }

  public PatientSearchResultDTO[] getPatients() {
    return patients;
  }

  /**
   * The caller's array is kept, not copied, so later changes to its elements show through
   * getPatients.
   */
  public void setPatients(PatientSearchResultDTO[] patients) {
    this.patients = patients;
  }
}
