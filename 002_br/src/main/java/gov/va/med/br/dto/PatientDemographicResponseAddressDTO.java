package gov.va.med.br.dto;

import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponseAddress;

/**
 * One address of a patient in a demographic response to the Master Patient Index.
 */
public class PatientDemographicResponseAddressDTO extends BaseDTO
    implements MPIPatientDemographicResponseAddress {

  private String addressLine1 = null;
  private String addressLine2 = null;
  private String addressLine3 = null;
  private String city = null;
  private String state = null;
  private String zip = null;
  private char addressType = 0;

  /**
   * @param addressLine1
   * @param addressLine2
   * @param addressLine3
   * @param city
   * @param state
   * @param zip
   * @param addressType
   */
  public PatientDemographicResponseAddressDTO(String addressLine1, String addressLine2,
      String addressLine3, String city, String state, String zip, char addressType) {
    super();
    this.addressLine1 = addressLine1;
    this.addressLine2 = addressLine2;
    this.addressLine3 = addressLine3;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.addressType = addressType;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public String getAddressLine2() {
    return addressLine2;
  }

  public String getAddressLine3() {
    return addressLine3;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getZip() {
    return zip;
  }
}
