package gov.va.med.br.psd.psdInterface.transfer;

import java.util.List;

/**
 * The patient's own addresses (a list of IAddress, never null).
 */
public interface IAddressDemographicsTO
{
    List getAddresses();
}
