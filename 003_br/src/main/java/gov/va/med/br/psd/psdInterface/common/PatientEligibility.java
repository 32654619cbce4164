package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Data class that represents a patient eligibility item from the the original [101] 
 * Patient Eligibility segment.  (E.g. EGT).  The class is not
 * intended to encapsulate all of the fields from the segment but just the ones
 * we commonly use for our applications.
 */
public class PatientEligibility implements Serializable
{
    /**
     * Constructor.  Creates PatientEligibility object with blank
     * Eligibility - Eligibility.
     * Long Id - Dependent DFN (E.g. EIN).
     * Short Id - Name. (E.g. SSN).
     */    
    public PatientEligibility()
    {
        // Blank defaults let toString compare fields with "" directly.
        _eligibility = "";
        _longId = "";
        _shortId = "";
    }
    
    /**
     * Constructor.
     * @param elig Eligibility (E.g EGT-1).
     * @param longId Long identifier (EIN).
     * @param shortId Short identifier (SSN).
     */
    public PatientEligibility(String elig, String longId, String shortId)
    {
        // Values are stored unchecked. The getters pass them through getNonNullString on the way
        // out.
        _eligibility = elig;
        _longId = longId;
        _shortId = shortId;
    }
    
    /**
     * @return Returns the eligibility (EGT).
     */
    public String getEligibility()
    {
        // All three getters wrap their field in getNonNullString. The setters store the argument
        // as given.
        return StringAndListTools.getNonNullString(_eligibility);
    }
    
    /**
     * @return Returns the longer form ID (EIN).
     */
    public String getLongId()
    {
        return StringAndListTools.getNonNullString(_longId);
    }

    /**
     * @return Returns the shorter form ID (SSN).
     */
    public String getShortId()
    {
        return StringAndListTools.getNonNullString(_shortId);
    }
    
    /**
     * Sets the eligibility.
     * @param elig The eligibility.
     */
    public void setEligibility(String elig)
    {
        _eligibility = elig;
    }
  
    /**
     * Sets the long identifier.
     * @param id Long identifier.
     */
    public void setLongId(String id)
    {
        _longId = id;
    }
    
    /**
     * Sets the short identifier.
     * @param id Short identifier.
     */
    public void setShortId(String id)
    {
        _shortId = id;
    }

    /**
     * Gets a string representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
	public String toString()
	{
		// Each non-empty field is printed on its own labelled line. For example, with only
		// eligibility "X" set, the result is " Eligibility: X\n".
		StringBuffer sb = new StringBuffer();
		if(_eligibility != null && !_eligibility.equals(""))
		{
			sb.append(" Eligibility: ");
			sb.append(_eligibility);
			sb.append("\n");
		}
		if(_longId != null && !_longId.equals(""))
		{
			sb.append(" Long Id: ");
			sb.append(_longId);
			sb.append("\n");
		}
		if(_shortId != null && !_shortId.equals(""))
		{
			sb.append(" Short Id: ");
			sb.append(_shortId);
			sb.append("\n");
		}
		return sb.toString();
	}
    
	/** Eligibility (E.g. EGT). */
	private String _eligibility;
        
    /** Long form ID such as Dependent EIN (E.g. EIN). */
    private String _longId;
    
    /** Short form ID such as Dependent SSN (E.g. SSN). */
    private String _shortId;
  
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
