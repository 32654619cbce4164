package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Class to hold patient identification information.  This is intended to be a 
 * generic patient identification object that can be used by any object that 
 * needs to hold a patients identification data.
 */
public class PatientId implements Serializable, IPatientId
{
    /**
     * Constructor.  Creates a PatientId with blank icn, dfn and
     * siteOfPref.
     */
    public PatientId()
    {
        // The field initializers already set these to "", so this repeats that state.
        _icn = "";
        _dfn = "";
        _siteOfPref = "";
    }
  
    /**
     * Constructor.
     * @param icn The ICN of the patient.
     */
    public PatientId(String icn)
    {
        // Only the ICN is set. The DFN and site of preference keep the "" from their field
        // initializers.
        _icn = icn;
    }
 
    /**
     * Constructor.
     * @param dfn Patient DFN.
     * @param site Patient site of preference.
     */
    public PatientId(String dfn, String site)
    {
        // Only the DFN and site are set. The ICN keeps "" from its field initializer.
        _dfn = dfn;
        _siteOfPref = site;
    }
    
    /** 
     * @return Returns the patient's ICN.
     */
    public String getICN()
    {
        return StringAndListTools.getNonNullString(_icn);
    }
    
    /** 
     * @return Returns the patient's DFN.
     */
    public String getDFN()
    {
        return StringAndListTools.getNonNullString(_dfn); 
    }
    
    /** 
     * @return Returns the patient's site of preference.
     */
    public String getSiteOfPref()
    {        
        return StringAndListTools.getNonNullString(_siteOfPref);
    }
    
    /**
     * Sets the ICN.
     * @param icn The ICN of the patient.
     */
    public void setICN(String icn)
    {
        _icn = icn;
    }
    
    /** 
     * Set the patient DFN.
     * @param dfn The DFN of the patient.
     */
    public void setDFN(String dfn)
    {
        _dfn = dfn;
    }

    /**
     * Sets the site of preference.
     * @param site The site of preference.
     */
    public void setSiteOfPref(String site)
    {
        _siteOfPref = site;
    }
    
    /**
     * Gets a string representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
	public String toString()
	{
		// Lines come in the order ICN, DFN, site of preference, and empty fields are omitted.
		StringBuffer sb = new StringBuffer();
		if(!getICN().equals(""))
		{
			sb.append(" ICN: ");
			sb.append(_icn);
			sb.append("\n");
		}
		if(!getDFN().equals(""))
		{
			sb.append(" DFN: ");
			sb.append(_dfn);
			sb.append("\n");
		}
		if(!getSiteOfPref().equals(""))
		{
			sb.append(" Site of Preference: ");
			sb.append(_siteOfPref);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Field initializers run before any constructor body, so every field starts as "" whichever
	 * constructor is used.
	 */
	private String _icn = "";
    private String _dfn = "";
    private String _siteOfPref = "";
  
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;   
}
