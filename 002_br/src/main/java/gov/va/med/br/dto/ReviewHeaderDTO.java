package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;

/**
 * Carries the same identifying fields as ReviewDTO but no sections. Completion here is a stored
 * flag rather than a value worked out from the answers, so it can differ from ReviewDTO.isComplete
 * for the same review.
 */
public class ReviewHeaderDTO extends BaseDTO 
{
	private long reviewKey = 0;
	private long reviewTypeKey = 0;
	private CreateModifyBO createModify = null;
	private PatientDivisionDTO patientDivision = null;
	private boolean completed = false;

	/**
	 * No-arg constructor
	 */
	public ReviewHeaderDTO()
	{
	}

	/**
	 * Constructor used to create a review header for the given patient division.
	 * 
	 * @param patientDivisionKey
	 */
	public ReviewHeaderDTO(long patientDivisionKey) 
	{
		// Only the division key is set. reviewKey and reviewTypeKey stay 0 until they are
		// assigned.
		this.patientDivision = new PatientDivisionDTO(patientDivisionKey);
	}

	/**
	 * Constructor used to create a review header dto using all data.
	 * 
	 * @param reviewKey
	 * @param reviewTypeKey
	 * @param createModify
	 * @param patientDivision
	 * @param completed
	 */
	public ReviewHeaderDTO(long reviewKey, long reviewTypeKey, CreateModifyBO createModify, 
		PatientDivisionDTO patientDivision, boolean completed) 
	{
		this.reviewKey = reviewKey;
		this.reviewTypeKey = reviewTypeKey;
		this.createModify = createModify;
		this.patientDivision = patientDivision;
		this.completed = completed;
	}

	/**
	 * Set the primary key for this review
	 *
	 * @param reviewKey The primary key of this review
	 */
	public void setKey(long reviewKey) 
	{
		this.reviewKey = reviewKey;
	}

	/**
	 * Get the primary key for this review
	 *
	 * @return The primary key of this review
	 */
	public long getKey() 
	{
		return this.reviewKey;
	}

	/**
	 * Sets current review type key
	 * 
	 * @param reviewTypeKey
	 */
	public void setReviewTypeKey(long reviewTypeKey)
	{
		this.reviewTypeKey = reviewTypeKey;
	}

	/**
	 * Gets current review type key
	 * 
	 * @return reviewTypeKey
	 */
	public long getReviewTypeKey()
	{
		return this.reviewTypeKey;
	}

    /**
     * Set the createdModified object for the review
     * @param createModify
     */
    public void setCreateModify(CreateModifyBO createModify) 
    {
        this.createModify = createModify;
    }

    /**
     * Get the createdModified object for the review
     *
     * @return
     */
    public CreateModifyBO getCreateModify() 
    {
        if (this.createModify == null) 
        {
            this.createModify = new CreateModifyBO();
        }
        return this.createModify;
    }

    /**
     * Set the associated patientDivision information for this form
     *
     * @param patientDivision The associated patientDivision information for this form
     */
	public void setPatientDivision(PatientDivisionDTO patientDivision) 
	{
        this.patientDivision = patientDivision;
    }

    /**
     * Get the patientDivision information for this form
     *
     * @return A PatientDivisionDTO object for this form
     */
	public PatientDivisionDTO getPatientDivision() 
	{
        if (this.patientDivision == null) 
        {
            this.patientDivision = new PatientDivisionDTO();
        }
        return this.patientDivision;
    }

	/**
	 *  Set the value for the completed flag
	 *  
	 * @param completed
	 */
	public void setCompleted(boolean completed) 
	{
		this.completed = completed;
	}
	
	/**
	 * Return the value showing whether this
	 * review has been reviewed or not.
	 * 
	 * @return
	 */
	public boolean getCompleted() 
	{
		return this.completed;
	}

	/**
	 * Returns "Yes" or "No" for the completed flag.
	 * 
	 * @return
	 */
	public String getCompletedYNString() 
	{
        // Paired with setCompletedYNString: "Yes" written here reads back as true there.
        if (completed) 
        {
        	return "Yes";
        } 
        
        return "No";
	}
	
	/**
	 * Sets the completed flag from a Yes/No string. Assumes if anything 
	 * but yes is passed in then it is a no answer to review.
	 * 
	 * @param completedYNString
	 */
	public void setCompletedYNString(String completedYNString) 
	{
		// Calling equalsIgnoreCase on the literal makes this null-safe. Only "yes" in any case
		// sets true; null, "Y", "true" and "No" all set false.
		if ("yes".equalsIgnoreCase(completedYNString)) 
		{
			this.completed = true;
        } 
		else 
		{
			this.completed = false;
		}
	}
}
