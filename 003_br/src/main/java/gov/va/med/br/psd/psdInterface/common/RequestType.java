package gov.va.med.br.psd.psdInterface.common;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Enumeration type containing the types of RequestType objects that can be created. 
 * The list of types follows:                      
 * 1 - QueryPatient
 * 
 */
public class RequestType extends PSIntEnumeration
{

    /** The list of static request type objects. */
    private static List _types = new ArrayList();

    /**
     * Constructor.  Private to disallow constructing externally.
     */
    private RequestType()
    {
    }

    /**
     * Constructor.
     * @param id The request id.
     * @param desc The request description.
     */
    private RequestType(int id, String desc)
    {
        super(desc, id);
        // Each constant registers itself here as it is built. For that to work, _types must be
        // declared above the constants so the list already exists when they are constructed.
        _types.add(this);
    }

    /**
     * Static method for getting a request type from its id.
     * @param id The request id.
     * @return RequestType instance for the specified id.  Null if not found.
     */
    public static RequestType getTypeForId(int id)
    {
        // Returns null when no registered type has this id.
        return (RequestType) PSIntEnumeration.getTypeForId(_types, id);
    }

    /**
     * Static method for getting a request type from its description.
     * @param desc The request description.
     * @return An RequestType instance for the specified code.  Null if not found.
     */
    public static RequestType getTypeForDescription(String desc)
    {
        return (RequestType) PSIntEnumeration.getTypeForDescription(_types, desc);
    }

    /**
     * Static method for getting a list of RequestType types.
     * 
     * @return An unmodifiable list of RequestType instances.
     */
    public static List getTypes()
    {
        // This is a read-only view of the live registry, not a copy.
        return Collections.unmodifiableList(_types);
    }

    /**
     * Resolves a deserialized instance to the matching declared constant.
     */
    private Object readResolve() throws ObjectStreamException
    {
        // The ordinal is assigned in construction order, matching each constant's position in
        // _types. Resolving through it returns the declared constant, so deserialized copies stay
        // identical to it and compare equal with ==.
        return _types.get(_ordinal);
    }

    /* Various values that the enumeration can contain */
    /** QueryPatient. */
    public static final RequestType RETRIEVE_PATIENT_DATA = new RequestType(1, "QueryPatient");
    
    // Force instances to be ordered the same as declared.
    private static int _nextOrdinal;
    /** Object ordinal. */
    private final int _ordinal = _nextOrdinal++;

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
}
