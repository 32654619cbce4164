package gov.va.med.br.dto;

/**
 * One question of the benefits checklist with the patient's answer.
 */
public class QuestionDTO extends BaseDTO {

  private long questionKey = 0;
  private String questionText = "";
  private long answerKey = 0;
  private long answerValidCodeKey = 0;
  private String answerText = "";

  /**
   * @param questionKey
   * @param questionText
   * @param answerKey
   * @param answerValidCodeKey
   * @param answerText
   */
  public QuestionDTO(long questionKey, String questionText, long answerKey,
      long answerValidCodeKey, String answerText) {
    super();
    this.questionKey = questionKey;
    this.questionText = questionText;
    this.answerKey = answerKey;
    this.answerValidCodeKey = answerValidCodeKey;
    this.answerText = answerText;
  }

  public long getQuestionKey() {
    return questionKey;
  }

  public long getAnswerKey() {
    return answerKey;
  }

  public long getAnswerValidCodeKey() {
    return answerValidCodeKey;
  }
}
