/*
 * Pairs an assessment key with a training type key, the two values
 * BRCClinicalAssessmentTrainingDTO returns from getAssessmentKey and getTrainingTypeKey. Both are
 * set by the only constructor, so there is no no-argument form, and the setters can change them
 * afterwards.
 */
package gov.va.med.br.dto;

// object to hold primary key values for instances of gov.va.med.br.dto.BRCClinicalAssessmentTrainingDTO
public class BRCClinicalAssessmentTrainingPrimaryKeyDTO extends BaseDTO {
	private long brcClinicalAssessmentKey = 0;
	private long brcClinicalAssessmentTrainingTypeKey = 0;
	
	public BRCClinicalAssessmentTrainingPrimaryKeyDTO(long brcClinicalAssessmentKey, long brcClinicalAssessmentTrainingTypeKey) {
		this.brcClinicalAssessmentKey = brcClinicalAssessmentKey;
		this.brcClinicalAssessmentTrainingTypeKey = brcClinicalAssessmentTrainingTypeKey;
	}
	
	public long getBrcClinicalAssessmentKey() {
		return brcClinicalAssessmentKey;
	}
	
	public void setBrcClinicalAssessmentKey(long brcClinicalAssessmentKey) {
		this.brcClinicalAssessmentKey = brcClinicalAssessmentKey;
	}
	
	public long getBrcClinicalAssessmentTrainingTypeKey() {
		return brcClinicalAssessmentTrainingTypeKey;
	}
	
	public void setBrcClinicalAssessmentTrainingTypeKey(long brcClinicalAssessmentTrainingTypeKey) {
		this.brcClinicalAssessmentTrainingTypeKey = brcClinicalAssessmentTrainingTypeKey;
	}
}
