package gov.va.med.br.dto;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
  * This class components for created and updating Annual Reviews
  *
  */
public class ReviewQuestionDTO extends BaseDTO implements Comparable<Object>
{
    /**
     * A question holds one answer object whose class follows possibleAnswerType: a date answer, a
     * text answer, or a code answer for any other value.
     */
    private long questionKey = 0;
    private String questionText = "";
    private String possibleAnswerType = "";
    private int orderInTask = 0;
    private ReviewAnswerDTO answer = null;
    private static final Logger log = LogManager.getLogger(ReviewQuestionDTO.class);

    /**
     * Constructor that gives the question key
     *
     * @param questionKey
     * @param orderInTask
     * @param possibleAnswerType
     * @param questionText
     */
    public ReviewQuestionDTO(
    		long questionKey,
    		int orderInTask, 
    		String possibleAnswerType, 
    		String questionText
    	) 
    {
        this.questionKey = questionKey;
        this.orderInTask = orderInTask;
        this.possibleAnswerType = possibleAnswerType;
        this.questionText = questionText;

        // init reads possibleAnswerType, so the fields must be assigned before this call.
        init();
    }

    /**
     * Constructor that gives the question key and its answer
     *
     * @param questionKey
     * @param orderInTask
     * @param possibleAnswerType
     * @param questionText
     * @param answer
     */
    public ReviewQuestionDTO(
    		long questionKey,
    		int orderInTask, 
    		String possibleAnswerType, 
    		String questionText,
    		ReviewAnswerDTO answer
    	) 
    {
        this.questionKey = questionKey;
        this.orderInTask = orderInTask;
        this.possibleAnswerType = possibleAnswerType;
        this.questionText = questionText;
        this.answer = answer;
        
        //Only create an empty answer when none was given.
        if (this.answer == null)
        {
            // A supplied answer is kept as given, even if its class does not match
            // possibleAnswerType.
            init();
        }
    }
    
    /*
     * This method is called to create an empty answer object depending
     * one of the answer types objects in place => ie. list, date and text.
     */
	private void init() 
	{
        // isAnswerTypeList is true for every value that is neither date nor text, including "" and
        // null. So one of the three branches always runs, and answer is never left null here.
        if (isAnswerTypeDate()) 
        {
            answer = new ReviewDateAnswerDTO( );
        }
        else if (isAnswerTypeText()) 
        {
            answer = new ReviewTextAnswerDTO( );
        }
        //Happens to be a list type.
        else if (isAnswerTypeList()) 
        {
            answer = new ReviewCodeAnswerDTO( );
        }
	}
	
	/**
	 * Returns the primary key of this question
	 * @return
	 */
	public long getKey()
	{
		return questionKey;
	}

    /**
     * Determine if the answer to this question is complete.
     *     
     * @return Boolean representing completeness of this object
     */
    public boolean isComplete()
    {
        //Question could have no answer or an answer that is not-complete.
        if (answer == null || !answer.isComplete()) 
        {
            return false;
        }         
        return true;
    }

    /**
     * Order in Task
     *
     * @return orderInTask
     */
    public int getOrderInTask() 
    {
        return this.orderInTask;
    }

    /**
     * Order in Task
     *
     * @param orderInTask
     */
    public void setOrderInTask(int orderInTask) 
    {
        this.orderInTask = orderInTask;
    }

    /**
     * Question Text
     *
     * @return questionText, never null
     */
    public String getQuestionText() 
    {
    	// Null is replaced with "" and stored, so callers never see null.
    	if (questionText == null) { questionText = ""; }
    	return questionText;
    }

    /**
     * Question Text
     *
     * @param questionText
     */
    public void setQuestionText(String questionText) 
    {
        this.questionText = questionText;
    }

    /**
     * Possible Answer Type
     *
     * @return possibleAnswerType, never null
     */
    public String getPossibleAnswerType() 
    {
    	if (possibleAnswerType == null) { possibleAnswerType = ""; }
        return possibleAnswerType;
    }

    /**
     * Possible Answer Type
     *
     * @param possibleAnswerType
     */
    public void setPossibleAnswerType(String possibleAnswerType) 
    {
        // Changing the type does not replace the existing answer object.
        this.possibleAnswerType = possibleAnswerType;
    }

    /**
     * Answer
     *
     * @return answer
     */
    public ReviewAnswerDTO getAnswer() 
    {
        return this.answer;
    }

    /**
     * Answer
     *
     * @param answer
     */
    public void setAnswer(ReviewAnswerDTO answer) 
    {
        this.answer = answer;
    }
    
    /**
     * Returns the answer as the proper type or null if answer type is wrong.
     * 
     * @return
     */
    public ReviewDateAnswerDTO getDateAnswer() 
    {
        // This checks possibleAnswerType, not the answer's class. The cast below assumes the two
        // agree, which init ensures for answers it creates.
        if (!isAnswerTypeDate()) 
        {
            log.error( "ReviewQuestionDTO.getDateAnswer -> Date is the wrong answer type." );
            return null;
        }
        if (this.answer == null) 
        {
            log.error( "ReviewQuestionDTO.getDateAnswer -> Answer is null." );
            return null;
        }
        return (ReviewDateAnswerDTO)answer;
    }
    
    public void setDateAnswer(ReviewDateAnswerDTO answer)
    {
    	this.answer = answer;
    }
    
    /**
     * Returns the answer as the proper type or null if answer type is wrong.
     * 
     * @return
     */
    public ReviewTextAnswerDTO getTextAnswer() 
    {
        if (!isAnswerTypeText()) 
        {
            log.error( "ReviewQuestionDTO.getTextAnswer -> Text is the wrong answer type." );
            return null;
        }
        if (this.answer == null) 
        {
            log.error( "ReviewQuestionDTO.getTextAnswer -> Answer is null." );
            return null;
        }
        return (ReviewTextAnswerDTO)answer;
    }
    
    /**
     * Sets the answer for questions with a possible answer type of text.
     * 
     * @param answer
     */
    public void setTextAnswer(ReviewTextAnswerDTO answer) 
    {
    	this.answer = answer;
    }
    
    /**
     * Returns the answer as the proper type or null if answer type is wrong.
     * 
     * @return
     */
    public ReviewCodeAnswerDTO getCodeAnswer() 
    {
        if (!isAnswerTypeList()) 
        {
            log.error( "ReviewQuestionDTO.getCodeAnswer -> Code is the wrong answer type." );
            return null;
        }
        if (this.answer == null) 
        {
            log.error( "ReviewQuestionDTO.getCodeAnswer -> Answer is null." );
            return null;
        }
        return (ReviewCodeAnswerDTO)answer;
    }
    
    /**
     * Sets the answer for questions with a possible answer type of list.
     * 
     * @param answer
     */
    public void setCodeAnswer(ReviewCodeAnswerDTO answer) 
    {
    	this.answer = answer;
    }
    
    public boolean isValidCodeAnswerType()
    {
    	// Unlike isAnswerTypeList, this tests the answer object itself, and it is false when
    	// answer is null.
    	if (this.answer instanceof ReviewCodeAnswerDTO)
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * Returns true if the answer is a date answer.
     * 
     * @return
     */
    public boolean isDateAnswerType()
    {
    	if (this.answer instanceof ReviewDateAnswerDTO)
    	{
    		return true;
    	}
        return false;
    }
    
    /**
     * Returns true if the answer is a text answer.
     * 
     * @return
     */
    public boolean isTextAnswerType()
    {
    	if (this.answer instanceof ReviewTextAnswerDTO)
    	{
    		return true;
    	}
        return false;
    }

    /**
     * Returns true if there is no answer or the answer key is not set.
     * 
     * @return
     */
    public boolean noAnswer()
    {
    	// A key of 0 or less means the answer has not been stored, even if it already holds a
    	// value.
    	if (this.answer == null || this.answer.getKey() <= 0)
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns true if possible answer type of date.
     * 
     * @return
     */
    public boolean isAnswerTypeDate()
    {
        if ("review_answer_type_date".equals( possibleAnswerType )) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if possible answer type of text.
     * 
     * @return
     */
    public boolean isAnswerTypeText()
    {
        if ("review_answer_type_text".equals( possibleAnswerType )) 
        {
            return true;
        }
        return false;
    }

    /**
     * Return true if the possible answer type is a list of options.
     * In essence, if the answer field is not a date or text field then
     * it must be a list.
     * 
     * @return
     */
    public boolean isAnswerTypeList()
    {
        // Any type string other than the date and text values, including an empty or null one,
        // counts as a list.
        if (!"review_answer_type_date".equals( possibleAnswerType ) 
        	&& !"review_answer_type_text".equals( possibleAnswerType )) 
        {
            return true;
        }
        return false;
    }
    
    /**
	 * Utility method to get rid of all the non-unique identifiers
	 * 
	 */
	public void clearKey()
	{
		//Set question key
		this.questionKey = 0;
	}

	/**
     * Compare the current object to another review question
     * @param questionDtoObj - object to compare to current object
     * @return 1 if this object is greater, -1 if it is less, zero if the two are equal
     * @throws ClassCastException
     */
    @Override
    public int compareTo(Object questionDtoObj) throws ClassCastException
    {
    	// A non-question argument throws ClassCastException, and null throws NullPointerException.
    	// Only orderInTask is compared, so questions with the same order compare equal.
    	ReviewQuestionDTO questionDto = (ReviewQuestionDTO)questionDtoObj;

        //Compare based on orderInTask property....
    	if (this.orderInTask > questionDto.orderInTask)
        {
            return 1;
        }
    	else if (this.orderInTask < questionDto.orderInTask)
        {
            return -1;
        }

        return 0;
    }
}
