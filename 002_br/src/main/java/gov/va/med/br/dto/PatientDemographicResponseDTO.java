/*
 * Holds the demographics of one patient as returned by the Master Patient Index, together with the
 * patient's addresses. The single constructor fills every field, and the class has getters but no
 * setters, so the response is fixed at creation except through the Date objects and address array
 * it shares with whoever built it.
 */
package gov.va.med.br.dto;

import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;

import java.util.Date;

/**
 * A patient's demographics as answered to a query of the Master Patient Index.
 */
public class PatientDemographicResponseDTO extends BaseDTO implements MPIPatientDemographicResponse {

  /**
   * These initial values never survive construction: the only constructor assigns every field from
   * its arguments, so a null or 0 seen later came from the caller.
   */
  private String icn = null;
  private String dfn = null;
  private String stationNumber = null;
  private Date dateOfBirth = null;
  private Date dateOfDeath = null;
  private String ssn = null;
  private String firstName = null;
  private String middleName = null;
  private String lastName = null;
  private char sex = 0;
  private String homePhone = null;
  private String workPhone = null;
  private char maritalStatus = 0;
  private String religion = null;
  /**
   * The array passed to the constructor is stored as is, not copied, and may be null or empty;
   * getAddressList returns that same array.
   */
  private PatientDemographicResponseAddressDTO[] addressList = null;

  /**
   * @param icn
   * @param dfn
   * @param stationNumber
   * @param dateOfBirth
   * @param dateOfDeath
   * @param ssn
   * @param firstName
   * @param middleName
   * @param lastName
   * @param sex
   * @param homePhone
   * @param workPhone
   * @param maritalStatus
   * @param religion
   * @param addressList
   */
  public PatientDemographicResponseDTO(String icn, String dfn, String stationNumber,
      Date dateOfBirth, Date dateOfDeath, String ssn, String firstName, String middleName,
      String lastName, char sex, String homePhone, String workPhone, char maritalStatus,
      String religion, PatientDemographicResponseAddressDTO[] addressList) {
    super();
    this.icn = icn;
    this.dfn = dfn;
    this.stationNumber = stationNumber;
    this.dateOfBirth = dateOfBirth;
    this.dateOfDeath = dateOfDeath;
    this.ssn = ssn;
    this.firstName = firstName;
    this.middleName = middleName;
    this.lastName = lastName;
    this.sex = sex;
    this.homePhone = homePhone;
    this.workPhone = workPhone;
    this.maritalStatus = maritalStatus;
    this.religion = religion;
    this.addressList = addressList;
  }

  public String getIcn() {
    return icn;
  }

  public String getDfn() {
    return dfn;
  }

  public String getStationNumber() {
    return stationNumber;
  }

  /**
   * Returns the same Date instance the constructor received, so a change made to it through either
   * reference is seen by both; getDateOfDeath works the same way.
   */
  public Date getDateOfBirth() {
    return dateOfBirth;
  }

  public Date getDateOfDeath() {
    return dateOfDeath;
  }

  public String getSsn() {
    return ssn;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getLastName() {
    return lastName;
  }

  public char getSex() {
    return sex;
  }

  public String getHomePhone() {
    return homePhone;
  }

  public String getWorkPhone() {
    return workPhone;
  }

  public char getMaritalStatus() {
    return maritalStatus;
  }

  public String getReligion() {
    return religion;
  }

  public PatientDemographicResponseAddressDTO[] getAddressList() {
    return addressList;
  }
}
