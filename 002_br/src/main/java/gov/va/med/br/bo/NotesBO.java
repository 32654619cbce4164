package gov.va.med.br.bo;

/**
 * A note kept on a patient.
 */
public class NotesBO extends BO {

  private static final long serialVersionUID = 1L;
}
