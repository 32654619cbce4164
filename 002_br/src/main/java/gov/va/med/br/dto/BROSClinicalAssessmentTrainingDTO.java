/*
 * Holds one training session of an assessment: its own key and the owning assessment key, start
 * and end times, an encounter string, single-character location, score and plan codes, a
 * family-present flag, and subject and goal text. The family flag can be set from several
 * characters but is always read back as 'T' or 'F'.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.util.Date;

public class BROSClinicalAssessmentTrainingDTO extends BaseDTO {
	private long key = 0;
	private long assessmentKey = 0;
	private Date startTime = null;
	private Date endTime = null;
	private String encounterIen = "";
	/**
	 * The three char fields default to the character with code 0 until set, and their setters
	 * accept any character.
	 */
	private char location = 0;
	private boolean familyPresent = false;
	private String trainingSubject = "";
	private String goalCode = "";
	private char score = 0;
	private char plan = 0;

	public BROSClinicalAssessmentTrainingDTO() {
	}

	public void setKey(long key) {
		this.key = key;
	}
	
	public long getKey() {
		return key;
	}
	
	public void setAssessmentKey(long assessmentKey) {
		this.assessmentKey = assessmentKey;
	}
	
	public long getAssessmentKey() {
		return assessmentKey;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Start and end times are set separately, and no order between them is checked here.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public String getEncounterIen() {
		return Util.nullToEmpty(encounterIen);
	}
	
	public void setEncounterIen(String encounterIen) {
		this.encounterIen = encounterIen;
	}
	
	public char getLocation() {
		return location;
	}
	
	public void setLocation(char location) {
		this.location = location;
	}
	
	public boolean getFamilyPresent() {
		return familyPresent;
	}
	
	public void setFamilyPresent(boolean familyPresent) {
		this.familyPresent = familyPresent;
	}
  
	/**
	 * Gives 'T' or 'F' and nothing else.
	 */
	public char getFamilyPresentChar() {
		if (familyPresent) {
			return 'T';
		} else {
			return 'F';
		}
	}
	
	/**
	 * Treats 'T', 'Y', 't' and 'y' as true and any other character, 'N' and code 0 included, as
	 * false; setting 'Y' and then reading getFamilyPresentChar gives 'T', not 'Y'.
	 */
	public void setFamilyPresentChar(char familyPresentChar) {
		if ((familyPresentChar == 'T') || (familyPresentChar == 'Y') || (familyPresentChar == 't') || (familyPresentChar == 'y')) {
			this.familyPresent = true;
		} else {
			this.familyPresent = false;	
		}
	}
	
	public void setTrainingSubject(String trainingSubject) {
		this.trainingSubject = trainingSubject;
	}
	
	public String getTrainingSubject() {
		return Util.nullToEmpty(trainingSubject);
	}
	
	public void setGoalCode(String goalCode) {
		this.goalCode = goalCode;
	}
	
	public String getGoalCode() {
		return Util.nullToEmpty(goalCode);
	}
	
	public char getScore() {
		return score;
	}
	
	public void setScore(char score) {
		this.score = score;
	}
	
	public char getPlan() {
		return plan;
	}
	
	public void setPlan(char plan) {
		this.plan = plan;
	}
}
