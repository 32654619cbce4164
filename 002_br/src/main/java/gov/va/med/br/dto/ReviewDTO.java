package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
  * This class components for created and updating Annual Reviews
  *
  */
public class ReviewDTO extends BaseDTO
{
    /**
     * A review owns an ordered list of sections, and each section owns tasks and then questions. A
     * key of 0 means the review has no database key yet, and clearKeys sets it back to 0.
     */
    private long reviewKey = 0;  //This is the ASAP key for the review in the database.
    private long reviewTypeKey = 0;
    private CreateModifyBO createModify = null;
	private PatientDivisionDTO patientDivision = null;
    /**
     * Left null until first needed. Every accessor creates an empty list on demand.
     */
    private ArrayList<ReviewSectionDTO> sections = null;
    private static final Logger log = LogManager.getLogger(ReviewDTO.class);

    /**
     * No-arg constructor
     *
     */
    public ReviewDTO() {}
    
    /**
     * Constructor used to create a review dto using the client graph created here in the middleware.
     * 
     * @param reviewKey
     */
    public ReviewDTO(long reviewKey) 
    {
    	this.reviewKey = reviewKey;
    }

    /**
     * Main constructor for the review dto.
     *
     * @param reviewKey
     * @param reviewTypeKey
     * @param createModify
     * @param patientDivision
     */
    public ReviewDTO(long reviewKey, long reviewTypeKey, CreateModifyBO createModify, PatientDivisionDTO patientDivision) 
    {
    	this.reviewKey = reviewKey;
        this.reviewTypeKey = reviewTypeKey;
        this.createModify = createModify;
        this.patientDivision = patientDivision;
    }
   
    /**
     * Determines whether all answers for all questions of all tasks of all sections
     * are complete.
     *
     * @return Boolean representing completeness of this object and its sub-object
     */
    public boolean isComplete() 
    {

        // With no sections the loop never runs, so an empty review counts as complete. The scan
        // stops at the first incomplete section.
        ReviewSectionDTO[] sectionArray = getSectionArray();

        //For all reviewSections, check for completeness.
        for (int i = 0; i < sectionArray.length; i++) 
        {
            ReviewSectionDTO current = sectionArray[i];
            if (! current.isComplete()) 
            {
                return false;
            }
        }

        return true;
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
     * Sets sections of questions
     *
     * @param sections ArrayList of section objects
     */
    public void setSections(ArrayList<ReviewSectionDTO> sections) 
    {
        this.sections = sections;
    }

    /**
     * Add a single section
     *
     * @param section A single section object
     */
    public void addSection(ReviewSectionDTO section) 
    {
        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }
        this.sections.add(section);
    }

    /**
     * Get a array representing all the sections and questions associated with this form
     *
     * @return An Array of sections associated with this form
     */
    public ReviewSectionDTO[] getSectionArray() 
    {
        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }
        // Returns a new array in insertion order, not sorted by orderInReview. Use
        // getOrderedReviewSections for the order shown to the user.
        ReviewSectionDTO[] secArray = (ReviewSectionDTO[])this.sections.toArray(new ReviewSectionDTO[ this.sections.size() ]);
        return secArray;
    }

    /**
     * Get a list of sections
     *
     * @return An ArrayList of sections
     */
    public List<ReviewSectionDTO> getSections() 
    {
        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }
        // This is the live list, so adding or removing through it changes this review.
        return this.sections;
    }
    
    /**
     * This method returns the number of sections associated with this review.
     * 
     * @return number of review sections
     */
    public int getNumberOfSections() 
    {
        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }
        return this.sections.size();
    }

    /**
     * Get a particular section given a primary key
     *
     * @param sectionKey The primary key of the section to return
     * @return One ReviewSectionDTO objects
     */
    public ReviewSectionDTO getSectionByKey(long sectionKey) 
    {

        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }

        // The first section with a matching key is returned, so a duplicate key hides any later
        // section. Null entries are skipped with a warning, and null is returned when nothing
        // matches.
        Iterator<ReviewSectionDTO> reviewSctIter = this.sections.iterator();
        while (reviewSctIter.hasNext()) 
        {
            ReviewSectionDTO currentSection = reviewSctIter.next();
            if (currentSection == null)
            {
                log.warn("Found a null section in the sections ArrayList");
                continue;
            }
            else if (currentSection.getKey() == sectionKey)
            {
				return currentSection;
            }
        }
        return null;
    }

    /**
     * Get a specific section from the order the user wants.
     * 
     * @param sectionIndex - One based number in the order of sections.
     * @return the section at that position
     */
    public ReviewSectionDTO getSectionInOrder(int sectionIndex)
	{
        if (this.sections == null) 
        {
            this.sections = new ArrayList<ReviewSectionDTO>();
        }
        
        if (sectionIndex < 1 || sectionIndex > this.sections.size())
        {
        	log.error("Section index out of bounds: {}", sectionIndex);
        }
        
        // The position is one-based in orderInReview order, unlike
        // ReviewSectionDTO.getTaskInOrder, which is zero-based. For sections ordered 5, 2 and 9,
        // index 1 gives the section ordered 2.
        ReviewSectionDTO[] orderedSections = getOrderedReviewSections();
        //Minus one on the index to handle zero based array
        return orderedSections[sectionIndex -1];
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
        // Never returns null. An empty division is created and kept, so later changes to it stay
        // with this review.
        if (this.patientDivision == null) 
        {
            this.patientDivision = new PatientDivisionDTO();
        }
        return this.patientDivision;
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
        // As with getPatientDivision, the created object is stored and the same one is returned on
        // every later call.
        if (this.createModify == null) 
        {
            this.createModify = new CreateModifyBO();
        }
        return this.createModify;
    }
    
    /**
     * Always returns null.
     *
     * @return null
     */
    public Iterator<?> iterateKeys() 
    {
        return null;
    }

	/**
	 * Returns the ReviewSectionDTO objects in the order of orderInReview.
	 * 
	 * @return orderedSections
	 */
	public ReviewSectionDTO[] getOrderedReviewSections() {
		// Sorts a copy, so the sections list keeps its own order. An empty list gives an empty
		// array, because j starts at -1 and the inner loop never runs.
		ReviewSectionDTO[] orderedSections = getSectionArray();

		try {
            //Sort the array in ascending order using a bubble sort
    		int j = sections.size();
    		boolean flag = false;        // set flag to true to begin first pass
    		ReviewSectionDTO temp;       //holding variable
    	 
    		// Each pass moves the largest remaining section up to index j, then j shrinks by one.
    		// The loop ends after a pass with no swap. For orders 3,1,2 the first pass gives 1,2,3
    		// and the second finds no swap.
    		while ( flag == false )
    		{
    			j--;
    			
                flag = true;        //set flag to true to indicate there may not be a next pass
                for (int i = 0; i < j; i++)
                {
                	if (orderedSections[i] == null)
                	{
                		log.warn("Found a null task in the ReviewSectionDTO.getOrderedSectionTasks method.");
                	}
                	else if (orderedSections[i].compareTo(orderedSections[i+1]) == 1)  // sort order is based on orderInReview
                	{ 
                        // A swap happens only when compareTo returns exactly 1, so sections with
                        // equal orderInReview keep their list order.
                        temp = orderedSections[i];             //swap elements
                        orderedSections[i] = orderedSections[i+1];
                        orderedSections[i+1] = temp;
                        flag = false;    //shows a swap occurred  
                	}
                }
            }
		} catch(ClassCastException e) {
			log.error("Exception caught in ReviewDTO.getOrderedReviewSections(): {}", e.getMessage(), e);
			// Rethrown after logging so the caller still sees the cast failure.
			throw e;
		}
		
		return orderedSections;
	}

	/**
	 * Utility method to get rid of all the non-unique identifiers
	 * 
	 */
	public void clearKeys()
	{
		//Set review key
		reviewKey = 0;

        // Only the keys are cleared. reviewTypeKey, createModify and patientDivision keep their
        // values, and each section clears its own key and its tasks' keys.
        Iterator<ReviewSectionDTO> reviewSctIter = getSections().iterator();
        while (reviewSctIter.hasNext()) 
        {
            ReviewSectionDTO currentSection = reviewSctIter.next();
            currentSection.clearKeys();
        }

        log.debug("Review keys cleared.");
    }

	/**
	 * Returns the first section that is incomplete in the order shown to the user.
	 * 
	 * @return firstIncompleteSectionNumber, or -1 if all sections are complete
	 */
	public int getFirstIncompleteSectionNumber() 
	{
		// Numbering matches getSectionInOrder: the result is a one-based position in sorted order
		// and can be passed straight back to that method. A review with no sections also yields
		// -1.
		ReviewSectionDTO[] reviewSections = getOrderedReviewSections();
		
        for (int i = 0; i < reviewSections.length; i++) 
        {
        	if (!reviewSections[i].isComplete())
        	{
        		return i + 1;//plus one because the array is zero based
        	}
        }
		return -1;
	}
}
