package gov.va.med.br.dto;

import java.io.Serializable;

public final class TIUNoteEntryDTO extends BaseDTO implements Serializable, Comparable<Object> {

  /**
   * A fixed serialVersionUID keeps serialized instances readable while the fields stay compatible.
   */
  private static final long serialVersionUID = -7885867895581946786L;
  
  private String tiuNotename;
  private String tiuNoteIEN;

  /**
   * Default constructor sets empty values.
   */
  public TIUNoteEntryDTO() {
    super();
    this.setTiuNoteIEN("");
    this.setTiuNotename("");
  }
  
  /**
   * The IEN comes first and the name second, the reverse of the field order.
   */
  public TIUNoteEntryDTO(String tiuNoteIEN, String tiuNotename) {
    super();
    this.tiuNoteIEN = tiuNoteIEN;
    this.tiuNotename = tiuNotename;
  }

  /**
   * Implements comparable interface to allow you to sort a collection of TIUNoteEntryDTO
   * objects by name.
   */
  @Override
  public int compareTo(Object obj) {

    TIUNoteEntryDTO otherTIUNoteDefinitionDTO = (TIUNoteEntryDTO) obj;
    String otherTIUNoteName = otherTIUNoteDefinitionDTO.getTiuNotename();
    // Sorts by note name only. The comparison is case-sensitive, and a null name throws.
    return this.tiuNotename.compareTo(otherTIUNoteName);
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
  
  public String getTiuNotename() {
    return tiuNotename;
  }

  public void setTiuNotename(String tiuNotename) {
    this.tiuNotename = tiuNotename;
  }

}
