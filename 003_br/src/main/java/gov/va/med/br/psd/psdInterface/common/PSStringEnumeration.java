package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for implementing all strongly-typed WST string enumerations.
 */
public class PSStringEnumeration implements Serializable
{
    /**
     * Constructor. 
     */
    protected PSStringEnumeration()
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
    protected PSStringEnumeration(String desc, String id)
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
     * @return Returns the database ID of this type.
     */
    public String getId()
    {
        return _id;
    }
        
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        boolean rv = false;
        if (obj == this)
        {
            rv = true;
        }
        else
        {
            // This follows the int version, but the id is compared with equals. A null id makes an
            // instance unequal to everything but itself.
            if (obj instanceof PSStringEnumeration && obj.getClass().equals(getClass()) &&
                    getId() != null && getId().equals(((PSStringEnumeration) obj).getId()))
            {
                // The description must also match. Two instances with the same id but different
                // descriptions are not equal.
                if (getDescription() != null && getDescription().equals(
                        ((PSStringEnumeration) obj).getDescription()))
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
        // The hash is cached lazily, with zero meaning "not yet computed". Volatile makes the
        // cached value visible across threads, and a race only recomputes the same value.
        if (_hashCode == 0)
        {
            int result = 17;
            // A null id and a null description each add 0. With both null: 17*37 = 629, then
            // 629*37 = 23273.
            result = 37*result + (getId() != null ? getId().hashCode() : 0);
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
        // Returns the raw description, which may be null.
        return _description;
    }

    /**
     * Static method for getting a PSStringEnumeration based on its description, 
     * from a collection of PSStringEnumeration instances.
     * 
     * @param theTypes List of available PSStringEnumeration instances.
     * @param desc The description of the requested type.
     * @return The PSStringEnumeration with the specified description.  Null if
     *         not found.
     */
    public static PSStringEnumeration getTypeForDescription(List theTypes, String desc)
    {
        PSStringEnumeration rv = null;
        
        // A null list gives null, the same as no match.
        if (theTypes != null)
        {
            int typeCount = theTypes.size();
            for (int i = 0; i < typeCount; i++)
            {
                // The first match in list order wins. Every element needs a non-null description.
                // A null desc matches nothing, because equals(null) is false.
                if (((PSStringEnumeration) theTypes.get(i)).getDescription().equals(desc))
                {
                    rv = (PSStringEnumeration) theTypes.get(i);
                    break;
                }
            }
        }
        return rv;
    }
    
    /**
     * Static method for getting a PSStringEnumeration based on its description, 
     * from a collection of PSStringEnumeration instances regardless of the case
     * of the passed in value.
     * 
     * @param theTypes List of available PSStringEnumeration instances.
     * @param desc The description of the requested type.
     * @return The PSStringEnumeration with the specified description.  Null if
     *         not found.
     */
    public static PSStringEnumeration getTypeForDescriptionIgnoreCase(List theTypes, String desc)
    {
        PSStringEnumeration rv = null;
        
        if (theTypes != null)
        {
            int typeCount = theTypes.size();
            for (int i = 0; i < typeCount; i++)
            {
                // The match is case-insensitive, so "abc" finds "ABC". The first match wins, and a
                // null desc finds nothing.
                if (((PSStringEnumeration) theTypes.get(i)).getDescription().equalsIgnoreCase(desc))
                {
                    rv = (PSStringEnumeration) theTypes.get(i);
                    break;
                }
            }
        }
        return rv;
    }
    
    /**
     * Static method for getting a PSStringEnumeration based on its database Id, 
     * from a collection of PSStringEnumeration instances.
     * 
     * @param theTypes List of available PSStringEnumeration instances.
     * @param id The id of the requested type.
     * @return The PSStringEnumeration with the specified id.  Null if
     *         not found.
     */
    public static PSStringEnumeration getTypeForId(List theTypes, String id)
    {
        PSStringEnumeration rv = null;
        
        if (theTypes != null)
        {
            int typeCount = theTypes.size();
            for (int i = 0; i < typeCount; i++)
            {
                // getId is called on each element, so every element needs a non-null id. A null
                // argument simply finds nothing.
                if (((PSStringEnumeration) theTypes.get(i)).getId().equals(id))
                {
                    rv = (PSStringEnumeration) theTypes.get(i);
                    break;
                }
            }
        }
        return rv;
    }
    
    /**
     * Static method for getting a PSStringEnumeration based on its database Id, 
     * from a collection of PSStringEnumeration instances regardless of the case
     * of the passed in value.
     * 
     * @param theTypes List of available PSStringEnumeration instances.
     * @param id The id of the requested type.
     * @return The PSStringEnumeration with the specified id.  Null if
     *         not found.
     */ 
    public static PSStringEnumeration getTypeForIdEqualsIgnoreCase(List theTypes, String id)
    {
        PSStringEnumeration rv = null;
        
        if (theTypes != null)
        {
            int typeCount = theTypes.size();
            for (int i = 0; i < typeCount; i++)
            {
                // Ids are compared without case. When several ids differ only in case, the first
                // in list order is returned.
                if (((PSStringEnumeration) theTypes.get(i)).getId().equalsIgnoreCase(id))
                {
                    rv = (PSStringEnumeration) theTypes.get(i);
                    break;
                }
            }
        }
        return rv;
    }
    
    /** The item description. */
    private String  _description;
    
    /** The id of this type.  Must be unique. */
    private String _id;
    
    /** Cached hashcode. */
    private volatile int _hashCode;
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
