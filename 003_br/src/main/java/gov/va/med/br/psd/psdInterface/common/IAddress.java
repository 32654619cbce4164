package gov.va.med.br.psd.psdInterface.common;

/**
 * An address of the patient (address data) or of a contact person (contact data).
 */
public interface IAddress
{
    AddressType getAddressType();

    String getAddrLine1();

    String getAddrLine2();

    String getAddrLine3();

    String getBadAddressIndicator();

    String getCity();

    String getConfidentialAddressActive();

    String getContactName();

    String getCounty();

    IVistaDate getEndDate();

    String getPhoneNumber();

    String getRelationshipToPatient();

    String getResidencePhoneNumber();

    IVistaDate getStartDate();

    String getState();

    String getWorkPhoneNumber();

    String getZipCode();
}
