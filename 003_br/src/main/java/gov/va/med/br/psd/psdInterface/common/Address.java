/*
 * Holds one patient address as a plain mutable bean. Each getter returns exactly what its setter
 * last stored, with no checks, trimming or copying, and no field depends on another. Because it is
 * Serializable, the set of fields and the serialVersionUID together fix the stored form.
 */
package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * An address of the patient service data. Text values start as "", the type and dates as null.
 */
public class Address implements IAddress, Serializable
{
    /**
     * Java serialization compares this value when reading. If fields are renamed or retyped while
     * it stays 1, older serialized addresses may read back with lost values or fail to read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Either one of AddressType's constants (MAIN, TEMPORARY, NEXT OF KIN) or null.
     * AddressType.getTypeForDescription returns null for an unknown description, and this class
     * does not reject it.
     */
    private AddressType _addressType;
    private String _addrLine1 = "";
    private String _addrLine2 = "";
    private String _addrLine3 = "";
    private String _badAddressIndicator = "";
    private String _city = "";
    private String _confidentialAddressActive = "";
    private String _contactName = "";
    private String _county = "";
    /**
     * The date setters keep the very IVistaDate reference passed in, with no copy, so the address
     * shares that object with the caller.
     */
    private IVistaDate _endDate;
    private String _phoneNumber = "";
    private String _relationshipToPatient = "";
    private String _residencePhoneNumber = "";
    private IVistaDate _startDate;
    private String _state = "";
    private String _workPhoneNumber = "";
    private String _zipCode = "";

    public AddressType getAddressType()
    {
        return _addressType;
    }

    public void setAddressType(AddressType value)
    {
        _addressType = value;
    }

    public String getAddrLine1()
    {
        return _addrLine1;
    }

    public void setAddrLine1(String value)
    {
        // Any setter may store null. After that the getter returns null instead of the "" default,
        // so readers of text fields cannot assume a non-null value.
        _addrLine1 = value;
    }

    public String getAddrLine2()
    {
        return _addrLine2;
    }

    public void setAddrLine2(String value)
    {
        _addrLine2 = value;
    }

    public String getAddrLine3()
    {
        return _addrLine3;
    }

    public void setAddrLine3(String value)
    {
        _addrLine3 = value;
    }

    public String getBadAddressIndicator()
    {
        return _badAddressIndicator;
    }

    public void setBadAddressIndicator(String value)
    {
        _badAddressIndicator = value;
    }

    public String getCity()
    {
        return _city;
    }

    public void setCity(String value)
    {
        _city = value;
    }

    public String getConfidentialAddressActive()
    {
        return _confidentialAddressActive;
    }

    public void setConfidentialAddressActive(String value)
    {
        _confidentialAddressActive = value;
    }

    public String getContactName()
    {
        return _contactName;
    }

    public void setContactName(String value)
    {
        _contactName = value;
    }

    public String getCounty()
    {
        return _county;
    }

    public void setCounty(String value)
    {
        _county = value;
    }

    public IVistaDate getEndDate()
    {
        return _endDate;
    }

    public void setEndDate(IVistaDate value)
    {
        _endDate = value;
    }

    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    public void setPhoneNumber(String value)
    {
        _phoneNumber = value;
    }

    public String getRelationshipToPatient()
    {
        return _relationshipToPatient;
    }

    public void setRelationshipToPatient(String value)
    {
        _relationshipToPatient = value;
    }

    public String getResidencePhoneNumber()
    {
        return _residencePhoneNumber;
    }

    public void setResidencePhoneNumber(String value)
    {
        _residencePhoneNumber = value;
    }

    public IVistaDate getStartDate()
    {
        return _startDate;
    }

    public void setStartDate(IVistaDate value)
    {
        _startDate = value;
    }

    public String getState()
    {
        return _state;
    }

    public void setState(String value)
    {
        _state = value;
    }

    public String getWorkPhoneNumber()
    {
        return _workPhoneNumber;
    }

    public void setWorkPhoneNumber(String value)
    {
        _workPhoneNumber = value;
    }

    public String getZipCode()
    {
        return _zipCode;
    }

    public void setZipCode(String value)
    {
        _zipCode = value;
    }
}
