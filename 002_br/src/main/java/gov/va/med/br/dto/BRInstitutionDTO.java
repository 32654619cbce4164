package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

/**
 * An institution of the application: an institution within a service area, with an active flag
 * and the number of its active staff.
 */
public class BRInstitutionDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private long key = 0;
  private CodeDTO serviceArea = null;
  private InstitutionDTO institution = null;
  private char activeYN = 0;
  private long numberOfActiveStaff = 0;

  public BRInstitutionDTO(long key, CodeDTO serviceArea, InstitutionDTO institution, char activeYN) {
    super();
    this.key = key;
    this.serviceArea = serviceArea;
    this.institution = institution;
    this.activeYN = activeYN;
  }

  public long getKey() {
    return key;
  }

  public CodeDTO getServiceArea() {
    return serviceArea;
  }

  public InstitutionDTO getInstitution() {
    return institution;
  }

  public char getActiveYN() {
    return activeYN;
  }

  /**
   * @return "YES" for 'Y', "NO" for 'N' (either case), otherwise as Util.getYesNoUnknownString
   */
  public String getActiveString() {
    return Util.getYesNoUnknownString(activeYN);
  }

  public long getNumberOfActiveStaff() {
    return numberOfActiveStaff;
  }

  public void setNumberOfActiveStaff(long numberOfActiveStaff) {
    this.numberOfActiveStaff = numberOfActiveStaff;
  }
}
