/*
 * Holds the patient's own address list for IAddressDemographicsTO readers; the list is null until
 * setAddresses runs and is kept by reference, not copied.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import java.io.Serializable;
import java.util.List;

/**
 * The patient's own addresses.
 */
public class AddressDemographicsTO implements IAddressDemographicsTO, Serializable
{
    private static final long serialVersionUID = 1L;

    private List _addresses;

    public List getAddresses()
    {
        return _addresses;
    }

    public void setAddresses(List value)
    {
        _addresses = value;
    }
}
