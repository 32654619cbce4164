package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Data class that represents a patient race item from the the original [101] 
 * Patient Race segment.  (E.g. IAR).  The class is not
 * intended to encapsulate all of the fields from the segment but just the ones
 * we commonly use for our applications.
 */
public class Race implements Serializable
{
    /**
     * Contructor.  Creates Race object with blank
     * Race - Race code.
     * MethodOfCollection - Method of Collection (S-Self identified, V-Visual,
     *                      M-Medical Records, C-D Model).
     */
    public Race()
    {
        // Blank defaults; toString tests fields against "" through the getters.
        _race = "";
        _methodOfCollection = "";
    }
    
    /**
     * Constructor.
     * @param race Race code (E.g IAR-1).
     * @param method Race method of collection (S,V,M,C) (E.g. IAR-2).
     */
    public Race(String race, String method)
    {
        // Codes are stored as given. The method of collection is not checked against S, V, M or C.
        _race = race;
        _methodOfCollection = method;
    }
    
    /**
     * @return Returns the race code (IAR).
     */
    public String getRace()
    {
        // Getters return getNonNullString of the field. The setters store the argument unchanged.
        return StringAndListTools.getNonNullString(_race);
    }
    
    /**
     * @return Returns the race method of collection code (S,V,M,C).
     */
    public String getMethodOfCollection()
    {
        return StringAndListTools.getNonNullString(_methodOfCollection);
    }
    
    /**
     * Sets the race code.
     * @param race Race code.
     */
    public void setRace(String race)
    {
        _race = race;
    }
  
    /**
     * Sets the race method of collection code.
     * @param method Race method of collection code.
     */
    public void setMethodOfCollection(String method)
    {
        _methodOfCollection = method;
    }

    /**
     * Gets a string representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
	public String toString()
	{
		// At most two lines are produced, and empty fields are left out.
		StringBuffer sb = new StringBuffer();
		if(!getRace().equals(""))
		{
			sb.append(" Race: ");
			sb.append(_race);
			sb.append("\n");
		}
		if(!getMethodOfCollection().equals(""))
		{
			sb.append(" Method of Collection: ");
			sb.append(_methodOfCollection);
			sb.append("\n");
		}
		return sb.toString();
	}
    
	/** Race (E.g. IAR). */
	private String _race;
        
    /** Method of collection (E.g. S-Self identified, V-Visually, M-Medical Records, C-D Model). */
    private String _methodOfCollection;
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
