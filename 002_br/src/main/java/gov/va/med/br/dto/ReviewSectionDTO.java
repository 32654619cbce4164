package gov.va.med.br.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
  * This class components for created and updating Annual Reviews
  *
  */
public class ReviewSectionDTO extends BaseDTO implements Comparable<Object>
{
    /**
     * A section is placed within its review by orderInReview and owns a lazily created list of
     * tasks. A key of 0 means the section is not yet stored.
     */
    private long sectionKey = 0;
    private String title = "";
    private int orderInReview = 0;
    private long createdBy = 0;
    private Date createdDate = null;
    private ArrayList<ReviewTaskDTO> tasks = null;
    
    private static final Logger log = LogManager.getLogger(ReviewSectionDTO.class);

    /**
     * Constructor
     *
     * @param orderInReview
     * @param title
     */
    public ReviewSectionDTO(
    		int orderInReview, 
    		String title
    	) 
    {
        this.orderInReview = orderInReview;
        this.title = title;
    }

    /**
     * Constructor
     *
     * @param sectionKey
     * @param title
     * @param orderInReview
     */
    public ReviewSectionDTO(
    		long sectionKey, 
    		String title, 
    		int orderInReview
    	) 
    {
        this.sectionKey = sectionKey;
        this.title = title;
        this.orderInReview = orderInReview;
    }

    /**
     * Constructor
     *
     * @param sectionKey
     * @param title
     * @param orderInReview
     * @param createdBy
     * @param createdDate
     */
    public ReviewSectionDTO(
    		long sectionKey, 
    		String title, 
    		int orderInReview, 
    		long createdBy, 
    		Date createdDate
    	) 
    {
        this.sectionKey = sectionKey;
        this.title = title;
        this.orderInReview = orderInReview;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
    }
    
    /**
     * Determines whether all answers for all questions in this section are answered
     *
     * @return Boolean representing completeness of this object and its sub-object
     */
    public boolean isComplete() 
    {
        // A section with no tasks counts as complete. The scan stops at the first incomplete task.
        ReviewTaskDTO[] taskArray = getTaskArray();

        //For all tasks, check for completeness.
        for (int i = 0; i < taskArray.length; i++) 
        {
            ReviewTaskDTO current = taskArray[i];
            if (!current.isComplete()) 
            {
            	log.debug("Section {} is NOT complete", this.sectionKey);
                return false;
            }
        }

        log.debug("Section {} is complete", this.sectionKey);
        return true;
    }

    /**
     * Public key of section
     * This is the key from the database.
     *
     * @return
     */
    public long getKey() 
    {
        return this.sectionKey;
    }

    /**
     * Title
     *
     * @return title, never null
     */
    public String getTitle() 
    {
    	if (this.title == null) { this.title = ""; }
    	
    	log.debug("ReviewSectionDTO.getTitle -> entered");
        return this.title;
    }

    /**
     * Title
     *
     * @param title
     */
    public void setTitle( String title ) 
    {
        this.title = title;
    }

    /**
     * OrderInReview
     *
     * @return orderInReview
     */
    public int getOrderInReview() 
    {
        return this.orderInReview;
    }

    /**
     * OrderInReview
     *
     * @param orderInReview
     */
    public void setOrderInReview( int orderInReview ) 
    {
        this.orderInReview = orderInReview;
    }

    /**
     * Staff key of the creator
     *
     * @return createdBy
     */
    public long getCreatedBy() 
    {
        return this.createdBy;
    }

    /**
     * Staff key of the creator
     *
     * @param createdBy
     */
    public void setCreatedBy( long createdBy ) 
    {
        this.createdBy = createdBy;
    }

    /**
     * CreatedDate
     *
     * @return createdDate
     */
    public Date getCreatedDate() 
    {
        return this.createdDate;
    }

    /**
     * CreatedDate
     *
     * @param createdDate
     */
    public void setCreatedDate(Date createdDate) 
    {
        this.createdDate = createdDate;
    }

    /**
     * Returns an Array representing all tasks associated with this section
     *
     * @return An Array of tasks associated with this section
     */
    public ReviewTaskDTO[] getTaskArray() 
    {
        if (this.tasks == null) 
        {
            this.tasks = new ArrayList<ReviewTaskDTO>();
        }
        // Returns a new array in insertion order. getOrderedSectionTasks gives the sorted order.
        ReviewTaskDTO[] taskArray = (ReviewTaskDTO[])tasks.toArray(new ReviewTaskDTO[tasks.size()]);
        return taskArray;
    }

    /**
     * Returns a list of all the tasks for the current section.
     * 
     * @return An ArrayList of tasks
     */
    public List<ReviewTaskDTO> getTasks() 
    {
        if (this.tasks == null) 
        {
            this.tasks = new ArrayList<ReviewTaskDTO>();
        }
        return this.tasks;
    }

    /**
     * Get a particular task in this section given a primary key
     *
     * @param taskKey The primary key of the task to return
     * @return The matching task, or null if none is found
     * 
     */
    public ReviewTaskDTO getTaskByKey( long taskKey ) 
    {
        // If the task list was never set, an empty one is created and null is returned at once,
        // since there is nothing to search.
        if (this.tasks == null) 
        {
            this.tasks = new ArrayList<ReviewTaskDTO>();
            return null; 
        }

        // The first match wins when keys are duplicated. Null entries are skipped with a warning.
        Iterator<ReviewTaskDTO> reviewTskIer = this.tasks.iterator();
        while (reviewTskIer.hasNext()) 
        {
        	ReviewTaskDTO currentTask = reviewTskIer.next();
            if (currentTask == null)
            {
                log.warn("ReviewDTO.getSection -> Found a null task in the sections ArrayList");
                continue;
            }
            else if (currentTask.getKey() == taskKey)
            {
				return currentTask;
            }
        }

        return null;
    }

    /**
     * This method returns a task based on the zero based index passed in,
     * using the sorted order of the tasks.
     * 
     * @param taskIndex 
     * @return taskDTO
     */
    public ReviewTaskDTO getTaskInOrder(int taskIndex)
    {
        if (this.tasks == null) 
        {
            this.tasks = new ArrayList<ReviewTaskDTO>();
            return null; 
        }
        
        // The index is zero-based here, unlike ReviewDTO.getSectionInOrder, which is one-based.
        // Returns null when the task list was never set.
        ReviewTaskDTO[] orderedTasks = getOrderedSectionTasks();
        
        // orderInReview minus one gives the section's zero-based position, used only in this log
        // line.
        log.debug("Index of section: {}, Index of task: {}", this.orderInReview - 1, taskIndex);
        
        return orderedTasks[taskIndex];
    }
    
    /**
     * Set the tasks for this section
     * 
     * @param tasks ArrayList of ReviewTaskDTO objects to be associated with this section
     */
    public void setTasks( ArrayList<ReviewTaskDTO> tasks ) 
    {
        this.tasks = tasks;
    }

    /**
     * Add a single task to this section
     *
     * @param task A single ReviewTaskDTO object
     */
    public void addTask( ReviewTaskDTO task ) 
    {
        if (this.tasks == null) 
        {
            this.tasks = new ArrayList<ReviewTaskDTO>();
        }
        tasks.add( task );
    }
    
	/**
	 * Returns the ReviewTaskDTO objects sorted in ascending order.
	 * 
	 * @return ReviewTaskDTO
	 */
	public ReviewTaskDTO[] getOrderedSectionTasks() {
		// Sorts a copy and needs tasks to be non-null, since no empty list is created here. An
		// empty list returns an empty array.
		ReviewTaskDTO[] orderedTasks = tasks.toArray(new ReviewTaskDTO[tasks.size()]);
		
		try {
            //Sort the array in ascending order using a bubble sort
    		int j = tasks.size();
    		boolean flag = false;        // set flag to true to begin first pass
    		ReviewTaskDTO temp;       //holding variable
    	 
    		// Same pass structure as ReviewDTO.getOrderedReviewSections: j shrinks each pass, and
    		// a pass with no swap ends the loop. For orders 2,3,1 the first pass gives 2,1,3, the
    		// second gives 1,2,3, and the loop then ends.
    		while ( flag == false )
    		{
    			j--;
    			
                flag = true;        //set flag to true to indicate there may not be a next pass
                for (int i = 0; i < j; i++)
                {
                	if (orderedTasks[i] == null)
                	{
                		log.warn("Found a null task in the ReviewSectionDTO.getOrderedSectionTasks method.");
                	}
                	else if (orderedTasks[i].compareTo( orderedTasks[i+1]) == 1)  // sort order is based on the task's compareTo
                	{ 
                        // Swaps only when compareTo returns exactly 1. Equal tasks keep their list
                        // order, and a compareTo that returns any other positive number would not
                        // reorder.
                        temp = orderedTasks[i];             //swap elements
                        orderedTasks[i] = orderedTasks[i+1];
                        orderedTasks[i+1] = temp;
                        flag = false;    //shows a swap occurred  
                	}
                }
            }
		} catch(ClassCastException e) {
			log.error("Exception caught in ReviewSectionDTO.getOrderedSectionTasks(): {}", e.getMessage(), e);
			throw e;
		}
		
		return orderedTasks;
	}
	
	/**
	 * Utility method to get rid of all the non-unique identifiers
	 * 
	 */
	public void clearKeys()
	{
		//Set section key
		this.sectionKey = 0;

        // A null task list is treated as empty. title, createdBy and createdDate are kept, and each task
        // clears its own keys.
        Iterator<ReviewTaskDTO> reviewTskIer = getTasks().iterator();
        while (reviewTskIer.hasNext()) 
        {
        	ReviewTaskDTO currentTask = reviewTskIer.next();
            currentTask.clearKeys();
        }
	}

	/**
     * Compare the current object to another review section
     * @param sectionDtoObj - object to compare to current object
     * @return 1 if this object is greater, -1 if it is less, zero if the two are equal
     * @throws ClassCastException
     */
    @Override
    public int compareTo(Object sectionDtoObj) throws ClassCastException
    {
        // A non-section argument throws ClassCastException, which the sort methods log and
        // rethrow. Only orderInReview is compared.
        ReviewSectionDTO sectionDto = (ReviewSectionDTO)sectionDtoObj;

        //Compare based on orderInReview property....
        if (this.orderInReview > sectionDto.orderInReview)
        {
            return 1;
        }
        else if (this.orderInReview < sectionDto.orderInReview)
        {
            return -1;
        }

        return 0;
    }
}
