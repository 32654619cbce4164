/*
 * Holds one search hit that PatientListHandler builds from a patient element's attributes, for the
 * screens to list and pick from.
 */
package gov.va.med.br.psl.patient.transfer;

import java.io.Serializable;

/**
 * One patient found by the patient lookup.
 */
public class PatientVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Text fields start as null, and they stay null when the reply's patient element lacks the
     * attribute, since SAX getValue returns null for a missing one.
     */
    private String icn;
    private String dfn;
    private String fullName;
    private String ssn;
    private String gender;
    /**
     * PatientListHandler sets this true only when the sensitive attribute is exactly "1"; "0", "Y"
     * or a missing attribute all give false.
     */
    private boolean sensitiveRecord;

    public String getICN()
    {
        return icn;
    }

    public void setICN(String icn)
    {
        this.icn = icn;
    }

    public String getDFN()
    {
        return dfn;
    }

    public void setDFN(String dfn)
    {
        this.dfn = dfn;
    }

    /** @return the name as "LAST,FIRST MIDDLE" */
    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getSSN()
    {
        return ssn;
    }

    public void setSSN(String ssn)
    {
        this.ssn = ssn;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public boolean isSensitiveRecord()
    {
        return sensitiveRecord;
    }

    public void setSensitiveRecord(boolean sensitiveRecord)
    {
        this.sensitiveRecord = sensitiveRecord;
    }
}
