package gov.va.med.br.dto;

/**
 * Implemented by objects that carry a PCE encounter.
 */
public interface PCEEncounterInterface {

  PCEEncounterDTO getPCEEncounterDTO();

  void setPCEEncounterDTO(PCEEncounterDTO encounter);
}
