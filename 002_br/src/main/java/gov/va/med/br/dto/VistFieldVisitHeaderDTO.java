/*
 * Holds the header of a visit: its key, visit date, patient, institution, the encounter and
 * progress note IENs, and who created it and when. Dates are stored as Date values and can also be
 * read or written as MM/dd/yyyy strings through Util. A string that fails to parse is logged and
 * leaves the old date in place. Some string getters turn null into an empty string.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VistFieldVisitHeaderDTO extends BaseDTO {
  
  private long key = 0;
  /**
   * Both Date fields start null and are set only through their setters or their string setters.
   */
  private Date visitDate = null;
  private long patientKey = 0;
  /**
   * Unlike the other keys, the institution key is held as a string.
   */
  private String institutionKey = "";
  private String encounterIEN = "";
  private String progressNoteIEN = "";
  private long createdByKey = 0;
  private Date createdDate = null;
  
  private static final Logger log = LogManager.getLogger(VistFieldVisitHeaderDTO.class);

  
  public VistFieldVisitHeaderDTO() {
    super();
  }

  public long getKey() {
    return key;
  }
  
  /**
   * @param key
   */
  public void setKey(long key) {
    this.key = key;
  }
  
  public Date getVisitDate() {
    return visitDate;
  }
  
  /**
   * @param visitDate
   */
  public void setVisitDate(Date visitDate) {
    this.visitDate = visitDate;
  }
  
  /** Returns the visit date as a MM/dd/yyyy string.
   */
  public String getVisitDateString() {
    return Util.formatDate(this.visitDate, "MM/dd/yyyy");
  }
  
  /** Sets the visit date from a MM/dd/yyyy string.
   * @param visitDateString
   */
  public void setVisitDateString(String visitDateString) {
    try {
      // On ParseException the field is left unchanged, keeping any earlier date, and no exception
      // reaches the caller.
      this.visitDate = Util.parseDate(visitDateString, "MM/dd/yyyy");
    } catch (ParseException e) {
      log.error("Unable to parse date from string: {}", visitDateString, e);
    }
  }

  public long getPatientKey() {
    return patientKey;
  }
  
  /**
   * @param patientKey
   */
  public void setPatientKey(long patientKey) {
    this.patientKey = patientKey;
  }
  
  public String getInstitutionKey() {
    // Null is replaced by "" and kept, so callers can test for an empty key without a null check.
    if (institutionKey == null) institutionKey = "";
    return institutionKey;
  }
  
  /**
   * @param institutionKey
   */
  public void setInstitutionKey(String institutionKey) {
    this.institutionKey = institutionKey;
  }
  
  public String getEncounterIEN() {
    if (encounterIEN == null) encounterIEN = "";
    return encounterIEN;
  }
  
  /**
   * @param encounterIEN
   */
  public void setEncounterIEN(String encounterIEN) {
    this.encounterIEN = encounterIEN;
  }
  
  /**
   * @param createdByKey
   */
  public void setCreatedBy(long createdByKey) {
    // Stored in createdByKey, which getCreatedBy returns unchanged.
    this.createdByKey = createdByKey;
  }
  
  public long getCreatedBy() {
    return createdByKey;
  }
  
  public Date getCreatedDate() {
    return createdDate;
  }
  
  /**
   * @param createdDate
   */
  public void setCreatedDate(Date createdDate) {
    this.createdDate = createdDate;
  }

  /** Returns the createdDate date as a MM/dd/yyyy string.
   */
  public String getCreatedDateString() {
    return Util.formatDate(this.createdDate, "MM/dd/yyyy");
  }
  
  /** Sets the createdDate date from a MM/dd/yyyy string.
   * @param createdDateString
   */
  public void setCreatedDateString(String createdDateString) {
    try {
      // Handled the same way as setVisitDateString: a bad string is logged and createdDate keeps
      // its old value.
      this.createdDate = Util.parseDate(createdDateString, "MM/dd/yyyy");
    } catch (ParseException e) {
      log.error("Unable to parse date from string: {}", createdDateString, e);
    }
  }

  public String getProgressNoteIEN() {
    // Unlike getEncounterIEN, this getter returns null if null was set.
    return progressNoteIEN;
  }
  
  /**
   * @param progressNoteIEN
   */
  public void setProgressNoteIEN(String progressNoteIEN) {
    this.progressNoteIEN = progressNoteIEN;
  }
  
}
