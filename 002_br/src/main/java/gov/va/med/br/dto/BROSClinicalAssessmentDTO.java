/*
 * Carries one assessment for a patient: numeric patient and institution keys, four free-text
 * sections, and who created it and when. The text getters pass each value through
 * Util.nullToEmpty, and the creation date can also be read or written as a "MM/dd/yyyy" string
 * through Util.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BROSClinicalAssessmentDTO extends BaseDTO {
	private long key = 0;
	private long patientKey = 0;
	/**
	 * A long here, whereas BRCClinicalAssessmentDTO keeps its institution key as a string that
	 * defaults to "0".
	 */
	private long institutionKey = 0;
	private String additionalBackgroundInfo = "";
	private String culturalSafetyAndOtherPrefs = "";
	private String patientGoals = "";
	private String provisionOfCare = "";
	private long createdByKey = 0;
	private Date createdDate = null;

	private static final Logger log = LogManager.getLogger(BROSClinicalAssessmentDTO.class);

	public BROSClinicalAssessmentDTO() {
	}

	public void setKey(long key) {
		this.key = key;
	}
	
	public long getKey() {
		return key;
	}
	
	public void setPatientKey(long patientKey) {
		this.patientKey = patientKey;
	}
	
	public long getPatientKey() {
		return patientKey;
	}
	
	public void setInstitutionKey(long institutionKey) {
		this.institutionKey = institutionKey;
	}
	
	public long getInstitutionKey() {
		return institutionKey;
	}
	
	public void setAdditionalBackgroundInfo(String additionalBackgroundInfo) {
		this.additionalBackgroundInfo = additionalBackgroundInfo;
	}
	
	public String getAdditionalBackgroundInfo() {
		return Util.nullToEmpty(additionalBackgroundInfo);
	}
	
	public void setCulturalSafetyAndOtherPrefs(String culturalSafetyAndOtherPrefs) {
		this.culturalSafetyAndOtherPrefs = culturalSafetyAndOtherPrefs;
	}
	
	public String getCulturalSafetyAndOtherPrefs() {
		return Util.nullToEmpty(culturalSafetyAndOtherPrefs);
	}
	
	public void setPatientGoals(String patientGoals) {
		this.patientGoals = patientGoals;
	}
	
	public String getPatientGoals() {
		return Util.nullToEmpty(patientGoals);
	}
	
	public void setProvisionOfCare(String provisionOfCare) {
		this.provisionOfCare = provisionOfCare;
	}
	
	public String getProvisionOfCare() {
		return Util.nullToEmpty(provisionOfCare);
	}
	
	public void setCreatedByKey(long createdByKey) {
		this.createdByKey = createdByKey;
	}
	
	public long getCreatedByKey() {
		return createdByKey;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
    public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

    /**
     * The string form and the Date setter share one field, so setCreatedDate followed by this call
     * gives the same date in "MM/dd/yyyy" form.
     */
    public String getCreatedDateString() {
        return Util.formatDate(createdDate, "MM/dd/yyyy");
    }
    
	/**
	 * On ParseException only a log entry is written and createdDate keeps its old value, so a bad
	 * string given after a valid one leaves the earlier date.
	 */
	public void setCreatedDateString(String dateString) {
    	try {
    		this.createdDate = Util.parseDate(dateString, "MM/dd/yyyy");
    	} catch (ParseException e) {
    		log.error("Unable to parse date from string: {}", dateString, e);
    	}
	}
}
