package gov.va.med.br.dto;

/**
 * An encounter a progress note is added for (ProgressNoteDAO). No member is read from Java code.
 */
public class EncounterDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;
}
