package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * A patient ethnicity item and how it was collected (S-Self identified, V-Visual, M-Medical
 * Records, C-D Model), like {@link Race}.
 */
public class Ethnicity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _ethnicity;
    private final String _methodOfCollection;

    public Ethnicity(String ethnicity, String method)
    {
        _ethnicity = ethnicity;
        _methodOfCollection = method;
    }

    public String getEthnicity()
    {
        return StringAndListTools.getNonNullString(_ethnicity);
    }

    public String getMethodOfCollection()
    {
        return StringAndListTools.getNonNullString(_methodOfCollection);
    }

    public String toString()
    {
        return " Ethnicity: " + getEthnicity() + " Method of Collection: " + getMethodOfCollection();
    }
}
