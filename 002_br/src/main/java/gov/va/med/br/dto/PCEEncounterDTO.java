package gov.va.med.br.dto;

/**
 * A PCE encounter; holds the IEN of the encounter record created in VistA.
 */
public class PCEEncounterDTO extends BaseDTO {

  private String newRecordIEN = null;

  public PCEEncounterDTO() {
    super();
  }

  public void setNewRecordIEN(String newRecordIEN) {
    this.newRecordIEN = newRecordIEN;
  }
}
