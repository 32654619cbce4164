/*
 * Carries the report type, title and filters of one roster sorts report: institution keys, patient
 * type, chosen places, age and birth-month ranges, and whether deceased patients are included.
 * Every field has its own setter and nothing is checked or converted here, so ranges and dates
 * keep whatever text the caller set.
 */
package gov.va.med.br.dto;

/**
 * Criteria of the VIST roster sorts report (by state, county, city, zip code, age or month of
 * birth).
 */
public class VISTRosterSortsReportCriteriaDTO extends BaseDTO {

  private String reportType = null;
  private String reportTitle = null;
  /**
   * institutions starts as an empty array, as do the county, city and zip code selections, so they
   * can be looped over before being set.
   */
  private long[] institutions = new long[0];
  private String patientType = null;
  /**
   * Unlike the other selections, selectedStates starts as null, so a reader must check for null
   * before taking its length.
   */
  private String[] selectedStates = null;
  private String[] selectedCounties = new String[0];
  private String[] selectedCities = new String[0];
  private String[] selectedZipcodes = new String[0];
  /**
   * Each of these holds a single value, separate from the selected arrays; nothing here keeps them
   * in step with those arrays.
   */
  private String countyToChose = null;
  private String cityToChose = null;
  private String zipcodeToChose = null;
  /**
   * Ages and months of birth are strings that start null and are not parsed or compared here, so a
   * start above its end is stored as given.
   */
  private String startAge = null;
  private String endAge = null;
  private String startMonthOfBirth = null;
  private String endMonthOfBirth = null;
  private boolean accessible = false;
  private boolean includeDeceased = false;
  private String dod = null;

  public VISTRosterSortsReportCriteriaDTO() {
    super();
  }

  public String getReportType() {
    return reportType;
  }

  public void setReportType(String reportType) {
    this.reportType = reportType;
  }

  public String getReportTitle() {
    return reportTitle;
  }

  public void setReportTitle(String reportTitle) {
    this.reportTitle = reportTitle;
  }

  public long[] getInstitutions() {
    return institutions;
  }

  public void setInstitutions(long[] institutions) {
    this.institutions = institutions;
  }

  public String getPatientType() {
    return patientType;
  }

  public void setPatientType(String patientType) {
    this.patientType = patientType;
  }

  public String[] getSelectedStates() {
    return selectedStates;
  }

  public void setSelectedStates(String[] selectedStates) {
    this.selectedStates = selectedStates;
  }

  public String[] getSelectedCounties() {
    return selectedCounties;
  }

  public void setSelectedCounties(String[] selectedCounties) {
    this.selectedCounties = selectedCounties;
  }

  public String[] getSelectedCities() {
    return selectedCities;
  }

  public void setSelectedCities(String[] selectedCities) {
    this.selectedCities = selectedCities;
  }

  public String[] getSelectedZipcodes() {
    return selectedZipcodes;
  }

  public void setSelectedZipcodes(String[] selectedZipcodes) {
    this.selectedZipcodes = selectedZipcodes;
  }

  public String getCountyToChose() {
    return countyToChose;
  }

  public void setCountyToChose(String countyToChose) {
    this.countyToChose = countyToChose;
  }

  public String getCityToChose() {
    return cityToChose;
  }

  public void setCityToChose(String cityToChose) {
    this.cityToChose = cityToChose;
  }

  public String getZipcodeToChose() {
    return zipcodeToChose;
  }

  public void setZipcodeToChose(String zipcodeToChose) {
    this.zipcodeToChose = zipcodeToChose;
  }

  public String getStartAge() {
    return startAge;
  }

  public void setStartAge(String startAge) {
    this.startAge = startAge;
  }

  public String getEndAge() {
    return endAge;
  }

  public void setEndAge(String endAge) {
    this.endAge = endAge;
  }

  public String getStartMonthOfBirth() {
    return startMonthOfBirth;
  }

  public void setStartMonthOfBirth(String startMonthOfBirth) {
    this.startMonthOfBirth = startMonthOfBirth;
  }

  public String getEndMonthOfBirth() {
    return endMonthOfBirth;
  }

  public void setEndMonthOfBirth(String endMonthOfBirth) {
    this.endMonthOfBirth = endMonthOfBirth;
  }

  public void setAccessible(boolean accessible) {
    this.accessible = accessible;
  }

  public boolean isIncludeDeceased() {
    return includeDeceased;
  }

  public void setIncludeDeceased(boolean includeDeceased) {
    this.includeDeceased = includeDeceased;
  }

  /**
   * @param dod the formatted date of death limit
   */
  public void setDod(String dod) {
    // The date of death limit is kept as a preformatted string and is not parsed, so its format is
    // whatever the caller produced.
    this.dod = dod;
  }
}
