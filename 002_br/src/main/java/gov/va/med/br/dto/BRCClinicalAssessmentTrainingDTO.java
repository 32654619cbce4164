/*
 * Holds one training entry of a clinical assessment, identified by the assessment key together
 * with a training type key, plus a date, hours and an instructor key. A dirty flag marks edits:
 * only setTrainingDate, setHoursOfTraining and setInstructorKey raise it, and nothing in this
 * class lowers it again.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BRCClinicalAssessmentTrainingDTO extends BaseDTO {
    private static final Logger log = LogManager.getLogger(BRCClinicalAssessmentTrainingDTO.class);

    /**
     * False on construction; isDirty reports it.
     */
    private boolean dirtyFlag = false;
    private long brcClinicalAssessmentKey = 0;
    private String brcClinicalAssessmentTrainingDescription = "";
    private long brcClinicalAssessmentTrainingTypeKey = 0;
    private Date trainingDate = null;
    private double hoursOfTraining = 0.0;
    private long instructorKey = 0;
    
    public BRCClinicalAssessmentTrainingDTO() {
    }

    public long getAssessmentKey() {
        return brcClinicalAssessmentKey;
    }
    
	/**
	 * The key and description setters leave dirtyFlag unchanged.
	 */
	public void setAssessmentKey(long key) {
		this.brcClinicalAssessmentKey = key;
	}
	
    public long getTrainingTypeKey() {
        return brcClinicalAssessmentTrainingTypeKey;
    }
    
	public void setTrainingTypeKey(long key) {
		this.brcClinicalAssessmentTrainingTypeKey = key;
	}
    
	public String getTrainingTypeDescription() {
		return Util.nullToEmpty(brcClinicalAssessmentTrainingDescription);
	}

	public void setTrainingTypeDescription(String value) {
		this.brcClinicalAssessmentTrainingDescription = value;
	}
		
    public Date getTrainingDate() {
        return trainingDate;
    }
    
    public void setTrainingDate(Date trainingDate) {
    	this.trainingDate = trainingDate;
    	this.dirtyFlag = true;
    }

    public String getTrainingDateString() {
        return Util.formatDate(trainingDate, "MM/dd/yyyy");
    }

    /**
     * Unlike setTrainingDate this leaves dirtyFlag as it was, and a string that fails to parse is
     * logged while the earlier date stays.
     */
    public void setTrainingDateString(String dateString) {
    	try {
    		this.trainingDate = Util.parseDate(dateString, "MM/dd/yyyy");
    	} catch (ParseException e) {
    		log.error("Unable to parse date from string: {}", dateString, e);
    	}
    }
    
    public double getHoursOfTraining() {
        return hoursOfTraining;
    }
    
    public void setHoursOfTraining(double hoursOfTraining) {
    	this.hoursOfTraining = hoursOfTraining;
    	this.dirtyFlag = true;
    }
    
    public long getInstructorKey() {
        return instructorKey;
    }

    public void setInstructorKey(long instructorKey) {
    	this.instructorKey = instructorKey;
    	this.dirtyFlag = true;
    }

    public boolean isDirty() {
    	return dirtyFlag;
    }
}
