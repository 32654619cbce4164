package gov.va.med.web.ssoi.core.model;

import gov.va.med.term.access.Institution;

import java.io.Serializable;

/**
 * Serializable wrapper for an SDS Institution
 *
 */
public class SdsInstitutionTO implements Comparable<SdsInstitutionTO>, Serializable {
    private static final long serialVersionUID = 6646377694681476701L;

    /**
     * While this is null, the getters return fixed fallbacks instead of throwing.
     */
    private Institution institution = null;

    public SdsInstitutionTO() {
    }

    public SdsInstitutionTO(Institution institution) {
    	this.institution=institution;
    }

    /**
     * @return the institution
     */
    public Institution getInstitution() {
        return this.institution;
    }

    /**
     * @param institution the institution to set
     */
    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public String getName() {
        if(this.institution == null)
            return "No Data";
        return this.institution.getName();
    }

    public String getStationNumber() {
        if(this.institution == null)
            return "";
        return this.institution.getStationNumber();
    }
    
    public String getKeyString() {
        if(this.institution == null)
            return "";
        return this.institution.getKeyString();
    }

    public Long getId() {
        // Returns 0 when there is no institution.
        if (this.institution == null)
            return new Long(0L);
        return this.institution.getId();
    }

    /**
     * @return for UI purposes, putting this here, so the combined information can be easily gotten
     * Format is displayName (stationNumber)
     */
    public String getDisplayText() {
        StringBuffer strReturn = new StringBuffer();

        if (this.institution != null) {
            String stationNameDisplay = this.institution.getName();
            String stationNumberDisplay = "(" + this.institution.getStationNumber() + ")";

            if (stationNameDisplay != null) {
                strReturn.append(stationNameDisplay);

                if (this.institution.getStationNumber() != null) {
					// eliminate any redundancy
                    if (stationNameDisplay.indexOf(stationNumberDisplay) < 0){
                        strReturn.append(" " + stationNumberDisplay);
                    }
                }
            }
        }
        return strReturn.toString();
    }

    /**
     * Drops the reference to the wrapped institution.
     */
    public void clear() {
        this.institution = null;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */	
	@Override
	public boolean equals(Object o) {
		// Two wrappers are equal when their display texts match ignoring case, whatever their ids.
		if (o == this) {
			return true;
		}
		if (!(o instanceof SdsInstitutionTO)) {
			return false;
		}
		SdsInstitutionTO other = (SdsInstitutionTO) o;
		return (this.getDisplayText().equalsIgnoreCase(other.getDisplayText()));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */	
	@Override
	public int hashCode() {
		// Built from the display text with each character's case folded, so it agrees with equals.
		int hash = 1;
        String text = this.getDisplayText();
        for (int i = 0; i < text.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
        }

        return hash;
	}

	@Override
	public int compareTo(SdsInstitutionTO inst) {
		// The comparison is case-sensitive, and a null argument throws.
		return this.getDisplayText().compareTo(inst.getDisplayText());
	}	
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SdsInstitutionTO [Institution=" + this.getDisplayText() + "]";
	}	
}
