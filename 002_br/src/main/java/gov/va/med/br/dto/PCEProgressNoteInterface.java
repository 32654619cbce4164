package gov.va.med.br.dto;

/**
 * Implemented by objects that carry a PCE progress note.
 */
public interface PCEProgressNoteInterface {

  PCEProgressNoteDTO getPCEProgressNoteDTO();

  void setPCEProgressNoteDTO(PCEProgressNoteDTO progressNote);
}
