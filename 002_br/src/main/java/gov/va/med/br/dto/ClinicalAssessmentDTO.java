package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ClinicalAssessmentDTO is the data transfer object that holds the information of a patient
 * clinical assessment and its training records.
 * <p>
 * The creation date can also be set and retrieved as a String in the presentation format.
 */

public class ClinicalAssessmentDTO extends BaseDTO {

	private static final Logger log = LogManager.getLogger(ClinicalAssessmentDTO.class);

	/*** PRIMITIVE TYPES */
	private long key = 0;
	private long patientKey = 0; 
	private long institutionKey = 0;
	private long serviceAreaKey = 0;
	private String additionalBackgroundInfo = "";
	private String culturalSafetyAndOtherPrefs = "";
	private String patientGoals = "";
	private String provisionOfCare = "";
	private long createdByKey = 0;
	
	/*** JAVA OBJECT TYPES */
	private Date createdByDate = null;
	/**
	 * Holds TrainingDTO elements only. isComplete casts each element and getTrainingRecordsArray
	 * stores them into a TrainingDTO[], so any other type fails there with a ClassCastException or
	 * ArrayStoreException.
	 */
	private ArrayList trainingRecords = new ArrayList();

	
	/**
	 * Gets the key for this DTO.
	 * 
	 * @return long The key for this DTO instance.
	 */
	public long getKey() {
		return key;
	}

	
	/**
	 * Sets the key for this DTO.
	 * 
	 * @param key The key to set for this DTO instance.
	 */
	public void setKey(long key) {
		this.key = key;
	}
	
	public long getPatientKey() {
		return patientKey;
	}

	public void setPatientKey(long patientKey) {
		this.patientKey = patientKey;
	}


	/**
	 * Gets the key to the institution of the assessment.
	 * 
	 * @return the institutionKey.
	 */
	public long getInstitutionKey() {
		return institutionKey;
	}


	/**
	 * Sets the key to the institution of the assessment.
	 * 
	 * @param institutionKey the institutionKey to set.
	 */
	public void setInstitutionKey(long institutionKey) {
		this.institutionKey = institutionKey;
	}


	/**
	 * @return the serviceAreaKey
	 */
	public long getServiceAreaKey() {
		return serviceAreaKey;
	}

	/**
	 * @param serviceAreaKey the serviceAreaKey to set
	 */
	public void setServiceAreaKey(long serviceAreaKey) {
		this.serviceAreaKey = serviceAreaKey;
	}

	/**
	 * Gets the additional background info of the assessment.
	 * 
	 * @return the additional background info. An empty string if it is null.
	 */
	public String getAdditionalBackgroundInfo() {
		return Util.nullToEmpty(additionalBackgroundInfo);
	}

	
	/**
	 * Sets the additional background info for the assessment.
	 * 
	 * @param additionalBackgroundInfo The additional background info for the assessment.
	 */
	public void setAdditionalBackgroundInfo(String additionalBackgroundInfo) {
		this.additionalBackgroundInfo = additionalBackgroundInfo;
	}

	
	/**
	 * @return the culturalSafetyAndOtherPrefs
	 */
	public String getCulturalSafetyAndOtherPrefs() {
		return Util.nullToEmpty(culturalSafetyAndOtherPrefs);
	}

	/**
	 * @param culturalSafetyAndOtherPrefs the culturalSafetyAndOtherPrefs to set
	 */
	public void setCulturalSafetyAndOtherPrefs(String culturalSafetyAndOtherPrefs) {
		this.culturalSafetyAndOtherPrefs = culturalSafetyAndOtherPrefs;
	}

	/**
	 * @return the patientGoals
	 */
	public String getPatientGoals() {
		return Util.nullToEmpty(patientGoals);
	}

	/**
	 * @param patientGoals the patientGoals to set
	 */
	public void setPatientGoals(String patientGoals) {
		this.patientGoals = patientGoals;
	}

	/**
	 * @return the provisionOfCare
	 */
	public String getProvisionOfCare() {
		return Util.nullToEmpty(provisionOfCare);
	}

	/**
	 * @param provisionOfCare the provisionOfCare to set
	 */
	public void setProvisionOfCare(String provisionOfCare) {
		this.provisionOfCare = provisionOfCare;
	}

	/**
	 * @return the createdByKey
	 */
	public long getCreatedByKey() {
		return createdByKey;
	}

	/**
	 * @param createdByKey the createdByKey to set
	 */
	public void setCreatedByKey(long createdByKey) {
		this.createdByKey = createdByKey;
	}

	/**
	 * Return the date and time the assessment was first created.
	 * 
	 * @return Date The date and time the assessment was first created.
	 */
	public Date getCreatedByDate() {
		return createdByDate;
	}
	
	
	/**
	 * Sets the date and time when the assessment was created.
	 * 
	 * @param paramDate The assessment creation date and time.
	 */
	public void setCreatedByDate(Date paramDate) {
		this.createdByDate = paramDate;
	}

	public String getCreatedByDateString() {
		// The pattern puts the month first and has no time of day.
		return Util.formatDate(createdByDate, "MM/dd/yyyy");
	}
	public void setCreatedByDateString(String dateString) {
		try {
			// On a parse failure the error is logged and createdByDate keeps its previous value.
			// Nothing is thrown to the caller.
			this.createdByDate = Util.parseDate(dateString, "MM/dd/yyyy");
		} catch (ParseException e) {
			log.error("Unable to parse date from string: {}", dateString, e);
		}
	}

	/**
	 * Gets the array of training records.
	 * 
	 * @return TrainingDTO[] An array of the training records.
	 */
	public TrainingDTO[] getTrainingRecordsArray() {
		if (trainingRecords == null) {
			trainingRecords = new ArrayList();
		}
		// Each call returns a new array, but the TrainingDTO objects in it are the same ones held
		// in the list.
		return (TrainingDTO[]) (TrainingDTO[]) trainingRecords.toArray(new TrainingDTO[trainingRecords.size()]);
	}

	
	/**
	 * Adds the given training records to the current training records.
	 * 
	 * @param trainingRecordsArray TrainingDTO[] An array of the training records.
	 */
	public void setTrainingRecordsArray(TrainingDTO[] trainingRecordsArray) {
		if (trainingRecords == null) {
			trainingRecords = new ArrayList();
		}
		// Appends rather than replaces, so passing the same array twice leaves each record in the
		// list twice. The array itself must not be null.
		for (int i = 0; i < trainingRecordsArray.length; i++) {
			trainingRecords.add(trainingRecordsArray[i]);
		}
	}

	
	/**
	 * Gets the ArrayList of training records.
	 * 
	 * @return ArrayList The list of the training records.
	 */
	public ArrayList getTrainingRecords() {
		if (trainingRecords == null) {
			trainingRecords = new ArrayList();
		}
		// Returns the list this DTO holds, so adding or removing through it changes this
		// assessment.
		return this.trainingRecords;
	}

	
	/**
	 * Sets the training records list.
	 * 
	 * @param trainingRecords ArrayList The list of the training records.
	 */
	public void setTrainingRecords(ArrayList trainingRecords) {
		if (this.trainingRecords == null) {
			this.trainingRecords = new ArrayList();
		}
		// Keeps the caller's list itself, so later changes to that list show here too.
		this.trainingRecords = trainingRecords;
	}

	
	/**
	 * Adds a <code>TrainingDTO</code> training record to the current training records.
	 * 
	 * @param training The <code>TrainingDTO</code> record to add to the current training records.
	 */
	public void addTrainingRecord(TrainingDTO training) {
		if (trainingRecords == null) {
			trainingRecords = new ArrayList();
		}
		trainingRecords.add(training);
	}


	// The assessment is complete when every training record is complete.
	public boolean isComplete() {
		// An empty list has no incomplete record, so an assessment with no training records counts
		// as complete.
		for (Iterator allTraining = trainingRecords.iterator(); allTraining.hasNext();) {
			TrainingDTO training = (TrainingDTO) allTraining.next();
			if (!training.isComplete()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * The status follows isComplete only: "Resolved" when every record is complete, including when
	 * there are none, otherwise "Started".
	 */
	public String getStatus() {
		if (isComplete()) {
			return "Resolved";
		} else {
			return "Started";
		}
	}

}
