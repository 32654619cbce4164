package gov.va.med.br.bo;

/**
 * An admission of a patient.
 */
public class AdmissionBO extends BO {

  private static final long serialVersionUID = 1L;
}
