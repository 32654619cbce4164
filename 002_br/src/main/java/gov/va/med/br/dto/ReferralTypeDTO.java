package gov.va.med.br.dto;

import java.io.Serializable;

/**
 * The class is final, so the instanceof check in equals matches exactly this class.
 */
public final class ReferralTypeDTO extends BaseDTO implements Comparable, Serializable
	{
    private long referralTypeKey = 0;
    private long serviceAreaKey = 0;
    private String description = ""; //$NON-NLS-1$

    /**
     * No-arg constructor.
     */
    public ReferralTypeDTO()
    {
    }

    /**
     * Constructor requiring referralTypeKey.
     * @param referralTypeKey long value.
     */
    public ReferralTypeDTO(long referralTypeKey)
    {
    setReferralTypeKey(referralTypeKey);
    }

    /**
     * Constructor requiring referralTypeKey, serviceAreaKey, and description..
     * 
     * @param referralTypeKey long value.
     * @param serviceAreaKey  long value.
     * @param description     String value.
     */
    public ReferralTypeDTO(long referralTypeKey, long serviceAreaKey,
                               String description)
    {
	setReferralTypeKey(referralTypeKey);
	setServiceAreaKey(serviceAreaKey);
	setDescription(description);
    }

    /**
     * Compare this object to another to fulfill contract and allow
     * natural ordering functionality (see java Comparable JavaDocs).
     */
    public int compareTo(Object o)
    {
    	// Throws ClassCastException if given anything other than a ReferralTypeDTO.
    	ReferralTypeDTO referralTypeToCompare = (ReferralTypeDTO)o;
	// Compares the other description against this one, so sorting puts descriptions in descending
	// order. For example, "B" comes before "A".
	return referralTypeToCompare.description.compareTo(description);
    }

    /**
     * Getter for referralTypeKey.
     * @return referralTypeKey.
     */
    public long getReferralTypeKey()
    {
	return referralTypeKey;
    }

    /**
     * Setter for ReferralTypeKey.
     * @param key referralTypeKey to set.
     */
    public void setReferralTypeKey(long key)
    {
	this.referralTypeKey = key;
    }

    /**
     * Getter for serviceAreaKey.
     * @return serviceAreaKey.
     */
    public long getServiceAreaKey()
    {
	return serviceAreaKey;
    }

    /**
     * Setter for serviceAreaKey.
     * @param key serviceAreaKey to set.
     */
    public void setServiceAreaKey(long key)
    {
	this.serviceAreaKey = key;
    }

    /**
     * Getter for description.
     * @return description.
     */
    public String getDescription()
    {
	return this.description;
    }

   
    
    /**
     * Setter for description.
     * @param description description to set.
     */
    public void setDescription(String description)
    {
	this.description = description;
    }
    
    public String getKeyString()
	{
		return String.valueOf(referralTypeKey);
	}

    /**
     * hashCode().
     * {@inheritDoc}
     * 
     * @return int.
     */
    @Override
    public int hashCode()
	{
	    int hash = 1;
	    // Multiplies the terms instead of adding them. With key 2, service area 3 and an empty
	    // description, the hash is 33 * 34 * 31 = 34782.
	    hash = (int) (hash * (31 + referralTypeKey));
	    hash = (int) (hash * (31 + serviceAreaKey));
	    hash = hash * (31 + (description == null ? 0 : description.hashCode()));
	    
	    return hash;	    
	}

    /**
     * equals().
     * {@inheritDoc}
     * 
     * @return boolean.
     */
    @Override
    public boolean equals(Object obj)
    {
	if (obj != null && obj instanceof ReferralTypeDTO)
	{
	    ReferralTypeDTO dtoObj = (ReferralTypeDTO) obj;
	    // Equality requires all three fields to match, consistent with hashCode.
	    if (referralTypeKey == dtoObj.referralTypeKey &&
        serviceAreaKey == dtoObj.serviceAreaKey &&
		(description == null ? dtoObj.description == null : description.equals(dtoObj.description)))
		return true;
	    else
		return false;
	} else
	    return false;
    }
}
