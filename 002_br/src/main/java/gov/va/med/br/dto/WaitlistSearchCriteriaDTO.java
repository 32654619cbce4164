/*
 * Carries the filters of one waitlist search, each read through a getter. Ids start at 0 and the
 * patient name starts empty, while the dates and arrays start null.
 */
package gov.va.med.br.dto;

import java.util.Date;

/**
 * Criteria of the waitlist search. Empty criteria add no condition.
 */
public class WaitlistSearchCriteriaDTO extends BaseDTO {

  private long id = 0;
  private long referralKey = 0;
  private String patientName = "";
  private Date startDate = null;
  private Date endDate = null;
  /**
   * The three filter arrays start as null rather than empty, so getProgramTypes,
   * getServicingInstitutionKeys and getStatus can return null, and callers must check before
   * looping.
   */
  private String[] programTypes = null;
  private String[] servicingInstitutionKeys = null;
  private String[] status = null;
  private boolean matchEditableRecordsOnly = false;

  public long getId() {
    return id;
  }

  public long getReferralKey() {
    return referralKey;
  }

  public String getPatientName() {
    return patientName;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public String[] getProgramTypes() {
    return programTypes;
  }

  public String[] getServicingInstitutionKeys() {
    return servicingInstitutionKeys;
  }

  public String[] getStatus() {
    return status;
  }

  public boolean getMatchEditableRecordsOnly() {
    return matchEditableRecordsOnly;
  }
}
