package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeExamBO;

/**
 * One eye exam of a patient: the exam, the patient division it was done for and its create and
 * modify details. A key of 0 marks an exam not yet saved.
 */
public class EyeExamDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private long key = 0;
  private EyeExamBO eyeExam = null;
  private PatientDivisionDTO patientDivision = null;
  private CreateModifyBO createModify = null;

  public EyeExamDTO(long key, EyeExamBO eyeExam, PatientDivisionDTO patientDivision,
      CreateModifyBO createModify) {
    super();
    this.key = key;
    this.eyeExam = eyeExam;
    this.patientDivision = patientDivision;
    this.createModify = createModify;
  }

  public long getKey() {
    return key;
  }

  public EyeExamBO getEyeExam() {
    return eyeExam;
  }

  public PatientDivisionDTO getPatientDivision() {
    return patientDivision;
  }

  public CreateModifyBO getCreateModify() {
    return createModify;
  }
}
