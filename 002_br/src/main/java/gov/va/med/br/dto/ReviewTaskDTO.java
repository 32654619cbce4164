package gov.va.med.br.dto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A task within a review section. Tasks sort by orderInSection, and the question list is created
 * empty on first access if it was never set.
 */
public class ReviewTaskDTO extends BaseDTO implements Comparable<Object> {

  private long taskKey = 0;
  private int orderInSection = 0;
  private String title = "";
  private ArrayList<ReviewQuestionDTO> questions = null;
  
  private static final Logger log = LogManager.getLogger(ReviewTaskDTO.class);

  public ReviewTaskDTO(int orderInSection, String title) {
    super();
    this.orderInSection = orderInSection;
    this.title = title;
  }

  /**
   * The argument order differs from the other constructor: key, then title, then order.
   */
  public ReviewTaskDTO(long taskKey, String title, int orderInSection) {
    super();
    this.taskKey = taskKey;
    this.title = title;
    this.orderInSection = orderInSection;
  }

  public boolean isComplete() {
    // A task with no questions counts as complete. Otherwise every question must report complete.
    ReviewQuestionDTO[] questionArray = this.getQuestionArray();
    for (int i = 0; i < questionArray.length; i++) {
      if (!questionArray[i].isComplete()) return false;
    }
    return true;
  }

  /**
   * @param taskKey
   */
  public void setKey(long taskKey) {
    this.taskKey = taskKey;
  }

  public long getKey() {
    return this.taskKey;
  }

  public String getTitle() {
    if (title == null) title = "";
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @param orderInSection
   */
  public void setOrderInSection(int orderInSection) {
    this.orderInSection = orderInSection;
  }

  public int getOrderInSection() {
    return this.orderInSection;
  }

  public ReviewQuestionDTO[] getQuestionArray() {
    if (questions == null) questions = new ArrayList<ReviewQuestionDTO>();
    // The result is a new array, so reordering it leaves the stored list unchanged.
    return this.questions.toArray(new ReviewQuestionDTO[questions.size()]);
  }

  public List<ReviewQuestionDTO> getQuestions() {
    if (questions == null) questions = new ArrayList<ReviewQuestionDTO>();
    // This is the live list, so callers that add to it change this task.
    return this.questions;
  }

  /**
   * @param questions
   */
  public void setQuestions(ArrayList<ReviewQuestionDTO> questions) {
    this.questions = questions;
  }

  /**
   * @param question
   */
  public void addQuestion(ReviewQuestionDTO question) {
    if (questions == null) questions = new ArrayList<ReviewQuestionDTO>();
    questions.add(question);
  }

  /**
   * @param index
   * @return the question at the given position in the ordered questions, or null if there are no questions
   */
  public ReviewQuestionDTO getQuestionInOrder(int index) {
    // If the list was never set, an empty one is created and null is returned. Otherwise index
    // must lie between 0 and size - 1 of the sorted order.
    if (questions == null) {
      questions = new ArrayList<ReviewQuestionDTO>();
      return null;
    } else {
      ReviewQuestionDTO[] orderedQuestions = getOrderedTaskQuestions();
      ReviewQuestionDTO question = orderedQuestions[index];
      return question;
    }
  }

  /**
   * @return the questions bubble-sorted by their natural order
   */
  public ReviewQuestionDTO[] getOrderedTaskQuestions() {
    // The sort works on a copy. Each pass lowers n by one because the largest remaining question
    // has moved to the end. A swap happens only when compareTo returns 1.
    ReviewQuestionDTO[] questionArray = getQuestionArray();
    try {
      int n = questions.size();
      boolean sorted = false;
      while (!sorted) {
        n--;
        sorted = true;
        for (int i = 0; i < n; i++) {
          // A null entry at position i is logged and skipped rather than compared.
          if (questionArray[i] == null) {
            log.warn("Found a null question in the ReviewTaskDTO.getOrderedTaskQuestions method.");
          } else {
            if (questionArray[i].compareTo(questionArray[i + 1]) == 1) {
              ReviewQuestionDTO temp = questionArray[i];
              questionArray[i] = questionArray[i + 1];
              questionArray[i + 1] = temp;
              sorted = false;
            }
          }
        }
      }
      return questionArray;

    } catch (ClassCastException e) {
      log.error("Exception caught in ReviewTaskDTO.getOrderedTaskQuestions(): {}",e.getMessage(),e);
      throw e;
    }
  }

  public void clearKeys() {
    this.taskKey = 0;
    // The questions list is created empty here if it was never set.
    Iterator<ReviewQuestionDTO> it = getQuestions().iterator();
    ReviewQuestionDTO currentQuestion = null;
    while (it.hasNext()) {
      currentQuestion = it.next();
      currentQuestion.clearKey();
    }
  }

  /**
   * Compares two taskDTO objects by the task order.
   * 
   * @param taskDtoObj
   * @return 1 if this task's order is greater than the parameter's, -1 if it is less,
   *         and 0 if they are equal.
   */
  @Override
  public int compareTo(Object taskDtoObj) throws ClassCastException {
    // Throws ClassCastException for any argument that is not a ReviewTaskDTO.
    ReviewTaskDTO taskDto = (ReviewTaskDTO) taskDtoObj;
    if (this.orderInSection > taskDto.orderInSection) {
      return 1; // return 1 if is greater than the DTO parameter
    } else if (this.orderInSection < taskDto.orderInSection) {
      return -1; // return -1 if is less than the DTO parameter
    } else {
      return 0; // return 0 if is equal
    }
  }

}
