package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * The institution element of a patient service document: station number and name.
 */
public class Institution implements IInstitution, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _stationNumber;
    private final String _name;

    public Institution(String stationNumber, String name)
    {
        _stationNumber = stationNumber;
        _name = name;
    }

    public String toString()
    {
        return _stationNumber + " " + _name;
    }
}
