package gov.va.med.br.dto;

/**
 * A training record of a clinical assessment.
 */
public class TrainingDTO extends BaseDTO {

  private boolean complete = false;

  public boolean isComplete() {
    return complete;
  }

  public void setComplete(boolean complete) {
    this.complete = complete;
  }
}
