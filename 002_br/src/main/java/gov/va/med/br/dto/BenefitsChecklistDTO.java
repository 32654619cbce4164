package gov.va.med.br.dto;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A patient's benefits checklist: its questions keyed by question key, in ascending key order,
 * and whether the patient has any stored answers.
 */
public class BenefitsChecklistDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private long patientKey = 0;
  private boolean currentBenefitsExist = false;
  private Map<Long, QuestionDTO> questions = new TreeMap<Long, QuestionDTO>();

  public BenefitsChecklistDTO(long patientKey) {
    super();
    this.patientKey = patientKey;
  }

  public long getPatientKey() {
    return patientKey;
  }

  public boolean isCurrentBenefitsExist() {
    return currentBenefitsExist;
  }

  public void setCurrentBenefitsExist(boolean currentBenefitsExist) {
    this.currentBenefitsExist = currentBenefitsExist;
  }

  /**
   * Puts the question under the key, replacing any question already there.
   */
  public void setQuestion(long questionKey, QuestionDTO question) {
    questions.put(questionKey, question);
  }

  /**
   * @return the question under the key, or null when there is none
   */
  public QuestionDTO getQuestion(long questionKey) {
    return questions.get(questionKey);
  }

  /**
   * @return an iterator over the question keys, as Long objects
   */
  public Iterator<Long> iterateKeys() {
    return questions.keySet().iterator();
  }
}
