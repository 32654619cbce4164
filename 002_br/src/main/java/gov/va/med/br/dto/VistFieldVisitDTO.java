/*
 * Groups a visit header, a PCE encounter and a PCE progress note into one object. Each getter
 * creates its part empty on first use, so callers always get a non-null part. The IEN setters
 * write the same value into the header and into the matching encounter or note. The IEN getters
 * read only from the header, so reads rely on the header's copy.
 */
package gov.va.med.br.dto;

public class VistFieldVisitDTO extends BaseDTO implements PCEEncounterInterface, PCEProgressNoteInterface {
  
  private VistFieldVisitHeaderDTO header = null;
  private PCEEncounterDTO encounter = null;
  private PCEProgressNoteDTO progressNote = null;
  
  public VistFieldVisitDTO() {
    super();
  }

  /**
   * @param header
   */
  public VistFieldVisitDTO(VistFieldVisitHeaderDTO header) {
    super();
    this.header = header;
  }

  /**
   * @param encounter
   */
  public VistFieldVisitDTO(PCEEncounterDTO encounter) {
    super();
    this.encounter = encounter;
  }

  /**
   * @param progressNote
   */
  public VistFieldVisitDTO(PCEProgressNoteDTO progressNote) {
    super();
    this.progressNote = progressNote;
  }

  /**
   * @param header
   * @param encounter
   * @param progressNote
   */
  public VistFieldVisitDTO(VistFieldVisitHeaderDTO header, PCEEncounterDTO encounter, PCEProgressNoteDTO progressNote) {
    super();
    this.header = header;
    this.encounter = encounter;
    this.progressNote = progressNote;
  }
  
  /**
   * @param encounterIEN
   */
  public void setEncounterIEN(String encounterIEN) {
    // Both calls may create the header and the encounter if they are absent; the value goes into
    // the encounter as its new record IEN.
    this.getHeaderDTO().setEncounterIEN(encounterIEN);
    this.getPCEEncounterDTO().setNewRecordIEN(encounterIEN);
  }
  
  public String getEncounterIEN() {
    // Reads the header only, so an IEN set directly on the PCEEncounterDTO is not seen here.
    return this.getHeaderDTO().getEncounterIEN();
  }

  public VistFieldVisitHeaderDTO getHeaderDTO() {
    // After setHeaderDTO(null), the next call installs a fresh empty header instead of returning
    // null.
    if (this.header == null) this.header = new VistFieldVisitHeaderDTO();
    return this.header;
  }

  /**
   * @param header
   */
  public void setHeaderDTO(VistFieldVisitHeaderDTO header) {
    this.header = header;
  }

  /* (non-Javadoc)
   * @see gov.va.med.br.dto.PCEEncounterInterface#getPCEEncounterDTO()
   */
  @Override
  public PCEEncounterDTO getPCEEncounterDTO() {
    if (this.encounter == null) this.encounter = new PCEEncounterDTO();
    return this.encounter;
   }

  /* (non-Javadoc)
   * @see gov.va.med.br.dto.PCEEncounterInterface#setPCEEncounterDTO(gov.va.med.br.dto.PCEEncounterDTO)
   */
  @Override
  public void setPCEEncounterDTO(PCEEncounterDTO encounter) {
     this.encounter = encounter;
  }

  /* (non-Javadoc)
   * @see gov.va.med.br.dto.PCEProgressNoteInterface#getPCEProgressNoteDTO()
   */
  @Override
  public PCEProgressNoteDTO getPCEProgressNoteDTO() {
    if (this.progressNote == null) this.progressNote = new PCEProgressNoteDTO();
    return this.progressNote;
  }

  /* (non-Javadoc)
   * @see gov.va.med.br.dto.PCEProgressNoteInterface#setPCEProgressNoteDTO(gov.va.med.br.dto.PCEProgressNoteDTO)
   */
  @Override
  public void setPCEProgressNoteDTO(PCEProgressNoteDTO progressNote) {
    this.progressNote = progressNote;
  }

  /**
   * @param progressNoteIEN
   */
  public void setProgressNoteIEN(String progressNoteIEN) {
    // Works like setEncounterIEN: the header keeps the IEN, and the progress note gets it as its
    // TIU note IEN.
    this.getHeaderDTO().setProgressNoteIEN(progressNoteIEN);
    this.getPCEProgressNoteDTO().setTiuNoteIEN(progressNoteIEN);
  }
  
  public String getProgressNoteIEN() {
    return this.getHeaderDTO().getProgressNoteIEN();
  }
  
  public void setESignNoteResult(String eSignNoteResult) {
    // The result is stored only on the progress note, because the header has no field for it.
    this.getPCEProgressNoteDTO().setESignNoteResult(eSignNoteResult);
  }

}
