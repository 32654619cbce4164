/*
 * Holds the patient identity read from the Identifier element of a patient service document, with
 * each field set once in the constructor. PatientServiceDAO.checkForIdentifierAndInstitution
 * builds it from the element's attributes, so an absent attribute arrives as "" and an empty
 * DateOfBirth as null.
 */
package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * The identifier element of a patient service document.
 */
public class Identifier implements IIdentifier, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _icn;
    private final String _dfn;
    private final String _ssn;
    private final String _fullName;
    private final String _primaryLongId;
    private final String _primaryShortId;
    private final IVistaDate _dateOfBirth;

    /**
     * Stores each value as given, without checks; a caller other than the DAO may pass null for
     * any of them.
     */
    public Identifier(String icn, String dfn, String ssn, String fullName, String primaryLongId,
        String primaryShortId, IVistaDate dateOfBirth)
    {
        _icn = icn;
        _dfn = dfn;
        _ssn = ssn;
        _fullName = fullName;
        _primaryLongId = primaryLongId;
        _primaryShortId = primaryShortId;
        _dateOfBirth = dateOfBirth;
    }

    public String getICN()
    {
        return _icn;
    }

    public String getDFN()
    {
        return _dfn;
    }

    public String getSSN()
    {
        return _ssn;
    }

    public String getFullName()
    {
        return _fullName;
    }

    public String getPrimaryLongId()
    {
        return _primaryLongId;
    }

    public String getPrimaryShortId()
    {
        return _primaryShortId;
    }

    public IVistaDate getDateOfBirth()
    {
        return _dateOfBirth;
    }

    public String toString()
    {
        // Prints only ICN, DFN and name, and leaves out SSN, the two ids and date of birth; a null
        // field prints as "null".
        return "ICN: " + _icn + " DFN: " + _dfn + " Name: " + _fullName;
    }
}
