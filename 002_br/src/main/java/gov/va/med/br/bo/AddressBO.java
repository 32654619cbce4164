/*
 * Holds the eight parts of a postal address as plain strings, all set at once by the one
 * constructor and then read, or mostly changed, one field at a time through the accessors.
 * AddressDTO wraps one of these with a key and an address type, and its no-arg form builds it from
 * eight empty strings.
 */
package gov.va.med.br.bo;

/**
 * A postal address.
 */
public class AddressBO extends BO {

  /**
   * Version stamp of the serialised form, which every BO carries because BO is Serializable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The "" defaults never survive construction, since the only constructor assigns every field; an
   * empty address is made by passing empty strings.
   */
  private String addressLine1 = "";
  private String addressLine2 = "";
  private String addressLine3 = "";
  private String city = "";
  private String state = "";
  private String zip = "";
  private String county = "";
  private String country = "";

  /**
   * Arguments follow the field order and are stored without trimming or null checks, so a null
   * passed here stays null.
   */
  public AddressBO(String addressLine1, String addressLine2, String addressLine3, String city,
      String state, String zip, String county, String country) {
    super();
    this.addressLine1 = addressLine1;
    this.addressLine2 = addressLine2;
    this.addressLine3 = addressLine3;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.county = county;
    this.country = country;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public void setAddressLine1(String addressLine1) {
    this.addressLine1 = addressLine1;
  }

  public String getAddressLine2() {
    return addressLine2;
  }

  public void setAddressLine2(String addressLine2) {
    this.addressLine2 = addressLine2;
  }

  public String getAddressLine3() {
    return addressLine3;
  }

  public void setAddressLine3(String addressLine3) {
    this.addressLine3 = addressLine3;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getZip() {
    return zip;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }

  public String getCounty() {
    return county;
  }

  public void setCounty(String county) {
    this.county = county;
  }

  /**
   * Country has a getter but no setter, so it can only be set through the constructor.
   */
  public String getCountry() {
    return country;
  }
}
