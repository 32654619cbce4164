package gov.va.med.br.dto;

/**
 * A rated disability of a patient: its description, percentage and whether it is service
 * connected.
 */
public class RatedDisabilityDTO extends BaseDTO {

  private String connected = null;
  private String disability = null;
  private int percent = 0;

  /**
   * @param connected
   * @param disability
   * @param percent
   */
  public RatedDisabilityDTO(String connected, String disability, int percent) {
    super();
    this.connected = connected;
    this.disability = disability;
    this.percent = percent;
  }
}
