/*
 * Carries the values of one semi-annual report entry: institution, program type and VISN keys, a
 * VISN name, an average, a date range and a program text. It has only plain getters and setters
 * and makes no checks.
 */
package gov.va.med.br.dto;

public class SemiAnnualReportDTO extends BaseDTO {
  
  private long    institutionKey = 0;
  private long    programTypeKey = 0;
  /**
   * The average is a double that defaults to 0, so an unset average looks the same as a real zero.
   */
  private double  avgByPrgm = 0;
  /**
   * Both dates are kept as raw strings, are never parsed or checked, and stay null until set.
   */
  private String  startDate = null;
  private String  endDate = null;
  /**
   * Held as one string that is null until set; nothing here splits it into separate programs.
   */
  private String  brcRefPrograms = null;
  private long    visnKey = 0;
  private String  visnName = null;

  public SemiAnnualReportDTO() {
    super();
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public  long getInstitutionKey() {
    return institutionKey;
  }

  public void setInstitutionKey(long institutionKey) {
    this.institutionKey = institutionKey;
  }

  public  String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public long getProgramTypeKey() {
    return programTypeKey;
  }

  public void setProgramTypeKey(long programTypeKey) {
    this.programTypeKey = programTypeKey;
  }

  public double getAvgByPrgm() {
    return avgByPrgm;
  }

  public void setAvgByPrgm(double avgByPrgm) {
    this.avgByPrgm = avgByPrgm;
  }

  public String getBrcRefPrograms() {
    return brcRefPrograms;
  }

  public void setBrcRefPrograms(String brcRefPrograms) {
    this.brcRefPrograms = brcRefPrograms;
  }

  public long getVisnKey() {
    return visnKey;
  }

  public void setVisnKey(long visnKey) {
    this.visnKey = visnKey;
  }
  
  public String getVisnName() {
    return visnName;
  }

  public void setVisnName(String visnName) {
    this.visnName = visnName;
  }
  
}
