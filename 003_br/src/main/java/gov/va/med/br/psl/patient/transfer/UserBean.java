package gov.va.med.br.psl.patient.transfer;

import java.io.Serializable;

/**
 * The user a patient lookup runs as: security type and credential (the DUZ for type "DUZ"), the
 * division (station) whose VistA is searched, and the site of interest.
 */
public class UserBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String securityType;
    private String userCredential;
    private String divisionIdentifier;
    private String siteIdentifier;

    public String getSecurityType()
    {
        return securityType;
    }

    public void setSecurityType(String securityType)
    {
        this.securityType = securityType;
    }

    public String getUserCredential()
    {
        return userCredential;
    }

    public void setUserCredential(String userCredential)
    {
        this.userCredential = userCredential;
    }

    public String getDivisionIdentifier()
    {
        return divisionIdentifier;
    }

    public void setDivisionIdentifier(String divisionIdentifier)
    {
        this.divisionIdentifier = divisionIdentifier;
    }

    public String getSiteIdentifier()
    {
        return siteIdentifier;
    }

    public void setSiteIdentifier(String siteIdentifier)
    {
        this.siteIdentifier = siteIdentifier;
    }
}
