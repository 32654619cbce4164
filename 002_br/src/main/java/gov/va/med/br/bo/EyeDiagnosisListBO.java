package gov.va.med.br.bo;

import gov.va.med.br.dto.CodeDTO;

/**
 * A patient's eye diagnoses; the primary one is the main cause of the vision loss.
 */
public class EyeDiagnosisListBO extends BO {

  private static final long serialVersionUID = 1L;

  private CodeDTO primaryEyeDiagnosis = new CodeDTO();

  public CodeDTO getPrimaryEyeDiagnosis() {
    return primaryEyeDiagnosis;
  }

  public void setPrimaryEyeDiagnosis(CodeDTO primaryEyeDiagnosis) {
    this.primaryEyeDiagnosis = primaryEyeDiagnosis;
  }
}
