package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Data class that represents a patient disability item from the the original [101] 
 * Patient Disabilty segment.  (E.g. IDS).  The class is not
 * intended to encapsulate all of the fields from the segment but just the ones
 * we commonly use for our applications.
 */
public class RatedDisability implements Serializable
{
    /**
     * Constructor.  
     * Creates RatedDisability object with blank disabilty - code for disability, 
     * percent - percentage of disability, and connected - service incurred (Y/N).
     */
    public RatedDisability()
    {
        _disability = "";
        // A percent of 0 cannot be told apart from a percent that was never given.
        _percent = 0;
        _connected = "";
    }
    
    /**
     * Constructor.
     * @param disability Patient disability code (E.g. IDS-1).
     * @param percent Patient percentage of disability (E.g. IDS-2).
     * @param value Patient is service connected (E.g. IDS-4).
     */
    public RatedDisability(String disability, int percent, String value)
    {
        _disability = disability;
        // The percent is stored without a range check, and the connected value is not checked
        // against Y or N.
        _percent = percent;
        _connected = value;
    }
    
    /**
     * @return Returns the patient disability code (IDS).
     */
    public String getDisability()
    {
        // Text getters wrap their field in getNonNullString, while the percent is returned as
        // stored.
        return StringAndListTools.getNonNullString(_disability);
    }
    
    /**
     * @return Returns the patient percentage of disability (IDS).
     */
    public int getPercent()
    {
        return _percent;
    }
    
    /**
     * @return Returns the service connected value (Y/N).
     */
    public String getConnected()
    {
        return StringAndListTools.getNonNullString(_connected);
    }
    
    /**
     * Sets the disabilty code.
     * @param disability Disability code.
     */
    public void setDisability(String disability)
    {
        _disability = disability;
    }
  
    /**
     * Sets the percentage of disability.
     * @param percent Percentage of disability.
     */
    public void setPercent(int percent)
    {
        _percent = percent;
    }
    
    /**
     * Sets the service connected value.
     * @param value Service connected value.
     */
    public void setConnected(String value)
    {
        _connected = value;
    }
    
    /**
     * Gets a string representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if(_disability != null && !_disability.equals(""))
		{
			sb.append(" Disability: ");
			sb.append(_disability);
			sb.append("\n");
		}
		// The percent is always printed, even when it is 0, because an int has no empty value. An
		// empty instance therefore prints " Percent Disabled: 0\n".
		sb.append(" Percent Disabled: ");
		sb.append(_percent);
		sb.append("\n");
		if(_connected != null && !_connected.equals(""))
		{
			sb.append(" Service Connected: ");
			sb.append(_connected);
			sb.append("\n");
		}
		return sb.toString();
	}
        
	/** Disabilty (E.g. IDS). */
	private String _disability;
    
	/** Percentage of disability (E.g. IDS). */
    private int _percent;
    
    /** Is service connected (E.g. IDS). */
    private String _connected;
  
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
