package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for implementing all strongly-typed WST int enumerations.
 */
public abstract class PSIntEnumeration implements Serializable
{
    /**
     * Constructor. 
     */
    protected PSIntEnumeration()
    {
    }
    
    /**
     * Constructor.  Protected to prevent anyone other than package from calling
     * directly.
     * 
     * @param desc Description of the type.
     * 
     * @param id Id of the type.
     */
    protected PSIntEnumeration(String desc, int id)
    {
        _description = desc;
        _id = id;
    }
    
    /**
     * @return Returns the description of this type.
     */
    public String getDescription()
    {
        return _description;
    }
    
    /**
     * @return Returns the database id of this type.
     */
    public int getId()
    {
        return _id;
    }
        
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Equality needs the exact same runtime class, so an instance never equals one of a
        // different subclass, even when the id and description match.
        if (obj == null)
            return false;
        boolean rv = false;
        if (obj == this)
        {
            rv = true;
        }
        else
        {
            if (obj instanceof PSIntEnumeration && obj.getClass().equals(getClass()) && 
                    getId() == ((PSIntEnumeration) obj).getId())
            {
                // A null description makes an instance unequal to everything but itself.
                if (getDescription() != null &&
                        getDescription().equals(((PSIntEnumeration) obj).getDescription()))
                {
                    rv = true;
                }
            }
        }
        return rv;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // The hash is computed once and cached, with zero meaning "not yet computed". The field is
        // volatile so other threads see the cached value. A race only recomputes the same number.
        if (_hashCode == 0)
        {
            int result = 17;
            // For example, id 1 with a null description gives 17*37+1 = 630, then 630*37+0 =
            // 23310.
            result = 37*result + getId();
            result = 37*result + (getDescription() != null ? getDescription().hashCode() : 0);
            _hashCode = result;
        }
        return _hashCode;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return _description;
    }

    /**
     * Static method for getting a PSIntEnumeration based on its description, 
     * from a collection of PSIntEnumeration instances.
     * 
     * @param types List of available PSIntEnumeration instances
     * @param desc The description of the requested type.
     * @return The PSIntEnumeration with the specified description.  Null if
     *         not found.
     */
    public static PSIntEnumeration getTypeForDescription(List types, String desc)
    {
        PSIntEnumeration rv = null;
        
        // A null list gives null, the same as no match.
        if (types != null)
        {
            int typeCount = types.size();
            for (int i = 0; i < typeCount; i++)
            {
                // The first match in list order wins, so later entries with a duplicate
                // description are never returned. Every element must be a non-null
                // PSIntEnumeration with a non-null description.
                if (((PSIntEnumeration) types.get(i)).getDescription().equals(desc))
                {
                    rv = (PSIntEnumeration) types.get(i);
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Static method for getting a PSIntEnumeration based on its database id, 
     * from a collection of PSIntEnumeration instances.
     * 
     * @param types List of available PSIntEnumeration instances
     * @param id The id of the requested type.
     * @return The PSIntEnumeration with the specified id.  Null if
     *         not found.
     */
    public static PSIntEnumeration getTypeForId(List types, int id)
    {
        PSIntEnumeration rv = null;
        
        if (types != null)
        {
            int typeCount = types.size();
            for (int i = 0; i < typeCount; i++)
            {
                // The first element with this id wins. Ids are meant to be unique.
                if (((PSIntEnumeration) types.get(i)).getId() == id)
                {
                    rv = (PSIntEnumeration) types.get(i);
                    break;
                }
            }
        }
        return rv;
    }

    /** The item description. */
    private String  _description;
    
    /** The id of this type.  Must be unique. */
    private int _id;
    
    /** Cached hashcode. */
    private volatile int _hashCode;
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
