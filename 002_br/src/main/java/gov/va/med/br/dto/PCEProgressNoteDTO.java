package gov.va.med.br.dto;

/**
 * A PCE progress note: the IEN of the TIU note in VistA and the result of signing it.
 */
public class PCEProgressNoteDTO extends BaseDTO {

  private String tiuNoteIEN = null;
  private String eSignNoteResult = null;

  public PCEProgressNoteDTO() {
    super();
  }

  public void setTiuNoteIEN(String tiuNoteIEN) {
    this.tiuNoteIEN = tiuNoteIEN;
  }

  public void setESignNoteResult(String eSignNoteResult) {
    this.eSignNoteResult = eSignNoteResult;
  }
}
