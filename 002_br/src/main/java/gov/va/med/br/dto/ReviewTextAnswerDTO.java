/*
 * Holds a free-text answer to a review question and counts it as complete only when that text is
 * non-empty.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

public class ReviewTextAnswerDTO extends ReviewAnswerDTO {
  
  private String answerText = "";

  public ReviewTextAnswerDTO() {
    super();
    
  }
  
  public ReviewTextAnswerDTO(String answerText) {
    super();
    this.answerText = answerText;
  }
  
  public ReviewTextAnswerDTO(long answerKey, String answerText) {
    super();
    this.setKey(answerKey);
    this.answerText = answerText;
  }

  /* (non-Javadoc)
   * @see gov.va.med.br.dto.ReviewAnswerDTO#isComplete()
   */
  @Override
  public boolean isComplete() {
    // Completeness depends only on Util.isEmpty of the text, and no other state counts.
    if (Util.isEmpty(this.answerText)) return false;
    return true;
  }

  public void setAnswerText(String answerText) {
    this.answerText = answerText;
  }

  @Override
  public String getAnswerText() {
    // A null passed to setAnswerText is replaced by "" and stored, so this getter never returns
    // null.
    if (this.answerText == null) this.answerText = ""; 
    return (this.answerText);
  }

}
