package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
  * This class components for created and updating Annual Reviews
  *
  */
public class ReviewDateAnswerDTO extends ReviewAnswerDTO
{
    /**
     * A null date is allowed and still counts as complete.
     */
    private Date answerDate = null;
    private static final Logger log = LogManager.getLogger(ReviewDateAnswerDTO.class);

    /**
     * No-arg constructor
     *
     */
    public ReviewDateAnswerDTO() 
    {
    }

    /**
     * Constructor
     *
     * @param answerDate
     */
    public ReviewDateAnswerDTO(Date answerDate) 
    {
        this.answerDate = answerDate;
    }    

    /**
     * Constructor
     *
     * @param answerKey
     * @param answerDate
     */
    public ReviewDateAnswerDTO(long answerKey, Date answerDate) 
    {
        setKey( answerKey );
        this.answerDate = answerDate;
    }

    /**
     * Determine if the answer to this question is complete.
     * A date answer is always considered complete.
     *     
     * @return Boolean representing completeness of this object
     */
    @Override
    public boolean isComplete()
    {
        // Completeness does not depend on answerDate, so an unanswered date question never keeps a
        // section or review from being complete.
        return true;
    }
    
    /**
     * Sets a date answer to a question with an review_answer_type_date
     * 
     * @param answerDate
     */
    public void setAnswerDate(Date answerDate) 
    {
        this.answerDate = answerDate;
    }

    /**
     * Gets a date answer to a question with an review_answer_type_date
     * 
     * @return answerDate
     */
    public Date getAnswerDate() 
    {
    	log.debug("AnnualReviewDateAnswer.getAnswerDate = {}", this.answerDate);
        return this.answerDate;
    }

    /**
     * Sets the answer date from a MM/dd/yyyy string. If the string cannot be
     * parsed the error is logged and the current date answer is kept.
     *
     * @param dateString
     */
    public void setAnswerDateString(String dateString) 
    {
		try 
		{
			// Uses the same MM/dd/yyyy pattern as getAnswerDateString, so text produced there is
			// accepted here.
			this.answerDate = Util.parseDate(dateString, "MM/dd/yyyy");
		} 
		catch (ParseException e) 
		{
			log.error("Unable to parse date from string: {}", dateString, e);
		}
    }    
    
    /**
     * Returns the answer date formatted as MM/dd/yyyy.
     *
     * @return answer as a formatted string
     */
    public String getAnswerDateString()
    {
        return Util.formatDate(answerDate, "MM/dd/yyyy");
    }    

    /**
     * Returns the date answer as text, formatted as MM/dd/yyyy.
     * 
     * @return text answer for question
     */
    @Override
    public String getAnswerText()
	{
        // Date answers therefore appear as text in MM/dd/yyyy, the same as getAnswerDateString.
        return getAnswerDateString();
	}    
}
