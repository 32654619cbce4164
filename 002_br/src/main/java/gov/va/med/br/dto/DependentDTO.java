package gov.va.med.br.dto;

/**
 * A dependent of a patient, as held in the patient's dependent list. No member is read from Java
 * code.
 */
public class DependentDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;
}
