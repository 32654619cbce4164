/*
 * Holds one categorized text entry of a clinical assessment: the key of the assessment it belongs
 * to, a CodeDTO whose key picks its category, and a free-text value. BRCClinicalAssessmentDTO
 * sorts these entries into its three category lists by that code key.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

public class BRCClinicalAssessmentCatInfoDTO extends BaseDTO {
    private long assessmentKey = 0;
    private CodeDTO catTrainingInfoType = new CodeDTO();
    private String value = "";

    public BRCClinicalAssessmentCatInfoDTO() {
    }

    public void setAssessmentKey(long assessmentKey) {
        this.assessmentKey = assessmentKey;
    }

    public long getAssessmentKey() {
        return assessmentKey;
    }

    public void setCatTrainingInfoType(CodeDTO catTrainingInfoType) {
        this.catTrainingInfoType = catTrainingInfoType;
    }

    public CodeDTO getCatTrainingInfoType() {
        // Puts a fresh CodeDTO in place of a null one, so the category filters can call getKey on
        // the result without a null check.
        if (catTrainingInfoType == null) {
            catTrainingInfoType = new CodeDTO();
        }

        return catTrainingInfoType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return Util.nullToEmpty(value);
    }
}
