package gov.va.med.br.dto;

import gov.va.med.br.bo.AddressBO;

/**
 * An address of a patient or user: its key, its address type key and the address itself. The
 * address is never null: the no-arg form holds an empty AddressBO that callers write into.
 */
public class AddressDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private long key = 0;
  private String addressType = "";
  private AddressBO address = null;

  public AddressDTO() {
    this(0, "", new AddressBO("", "", "", "", "", "", "", ""));
  }

  /**
   * @param key the address key
   * @param addressType the address type key
   * @param address the address lines
   */
  public AddressDTO(long key, String addressType, AddressBO address) {
    super();
    this.key = key;
    this.addressType = addressType;
    this.address = address;
  }

  public long getKey() {
    return key;
  }

  public String getAddressType() {
    return addressType;
  }

  public AddressBO getAddress() {
    return address;
  }
}
