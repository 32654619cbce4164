/*
 * Holds the contact persons' address list for IContactDemographicsTO readers; the list is null
 * until setAddresses runs and is kept by reference, not copied.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import java.io.Serializable;
import java.util.List;

/**
 * The addresses of the patient's contact persons.
 */
public class ContactDemographicsTO implements IContactDemographicsTO, Serializable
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
