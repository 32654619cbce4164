package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;

import java.io.Serializable;

/**
 * A note definition tied to an institution and a service area, sorted by name.
 */
public final class TIUNoteDefinitionDTO extends BaseDTO implements Serializable, Comparable {

  private long tiuNoteDefKey;
  private String name;
  private String tiuNoteIEN;
  
  private InstitutionDTO institutionDTO;
  private CodeDTO serviceArea;
  private CreateModifyBO createModify;

  /**
   * Default constructor generates dummy codes.
   */
  public TIUNoteDefinitionDTO() {
    // Every field starts non-null: key 0, empty strings and new empty objects. Getters return null
    // only after a setter passes null.
    super();
    this.setTiuNoteDefKey(0);
    this.setName("");
    this.setTiuNoteIEN("");
    institutionDTO = new InstitutionDTO();
    serviceArea = new CodeDTO();
    createModify = new CreateModifyBO();
  }

  /**
   * Implements comparable interface to allow you to sort a collection of TIUNoteDefinitionDTO
   * objects by name.
   */
  @Override
  public int compareTo(Object obj) {

    TIUNoteDefinitionDTO otherTIUNoteDefinitionDTO = (TIUNoteDefinitionDTO) obj;
    String otherTIUNoteName = otherTIUNoteDefinitionDTO.getName();
    // The comparison is case-sensitive, and a null name on either side throws
    // NullPointerException.
    return this.name.compareTo(otherTIUNoteName);
  }

  /**
   * @return the associated InstitutionDTO object
   */
  public InstitutionDTO getInstitutionDTO() {
    return institutionDTO;
  }

  /**
   * @param institutionDTO
   */
  public void setInstitutionDTO(InstitutionDTO institutionDTO) {
    // Null is accepted here, and getInstitutionDTO returns it as is.
    this.institutionDTO = institutionDTO;
  }

  /**
   * @return the TIUNoteDefinition name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the associated CodeDTO object
   */
  public CodeDTO getServiceArea() {
    return serviceArea;
  }

  /**
   * @param serviceArea
   */
  public void setServiceArea(CodeDTO serviceArea) {
    this.serviceArea = serviceArea;
  }

  /**
   * @return the tiuNoteDefKey
   */
  public long getTiuNoteDefKey() {
    return tiuNoteDefKey;
  }

  /**
   * @param tiuNoteDefKey
   */
  public void setTiuNoteDefKey(long tiuNoteDefKey) {
    this.tiuNoteDefKey = tiuNoteDefKey;
  }

  /**
   * @return the tiuNoteIEN
   */
  public String getTiuNoteIEN() {
    return tiuNoteIEN;
  }

  /**
   * @param tiuNoteIEN
   */
  public void setTiuNoteIEN(String tiuNoteIEN) {
    this.tiuNoteIEN = tiuNoteIEN;
  }

  
  public CreateModifyBO getCreateModify() {
    // Recreates an empty CreateModifyBO if one was set to null, so this getter never returns null.
    if (this.createModify == null) {
      this.createModify = new CreateModifyBO();
    }
    return createModify;
  }

  
  public void setCreateModify(CreateModifyBO createModify) {
    this.createModify = createModify;
  }

}
