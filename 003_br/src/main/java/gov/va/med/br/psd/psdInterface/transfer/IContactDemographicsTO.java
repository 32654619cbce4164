package gov.va.med.br.psd.psdInterface.transfer;

import java.util.List;

/**
 * The addresses of the patient's contact persons (a list of IAddress, never null).
 */
public interface IContactDemographicsTO
{
    List getAddresses();
}
