/*
 * Holds an alias name and its SSN, fixed at construction and stored as passed, null included.
 */
package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Another name (and SSN) the patient is known by.
 */
public class Alias implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _aliasName;
    private final String _aliasSSN;

    public Alias(String name, String ssn)
    {
        _aliasName = name;
        _aliasSSN = ssn;
    }

    public String getAliasName()
    {
        return _aliasName;
    }

    public String getAliasSSN()
    {
        return _aliasSSN;
    }

    /**
     * A null part prints as "null": name "SMITH" with ssn null gives "SMITH null".
     */
    public String toString()
    {
        return _aliasName + " " + _aliasSSN;
    }
}
