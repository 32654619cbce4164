package gov.va.med.br.psd.psdInterface.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The kind of an address of the patient service data; the description is the Type attribute of an
 * Address element.
 */
public class AddressType extends PSIntEnumeration
{
    private static final long serialVersionUID = 1L;

    private static final List _types = new ArrayList();

    private AddressType(int id, String desc)
    {
        super(desc, id);
        _types.add(this);
    }

    /** @return the type with this description, or null */
    public static AddressType getTypeForDescription(String desc)
    {
        return (AddressType) PSIntEnumeration.getTypeForDescription(_types, desc);
    }

    public static final AddressType MAIN = new AddressType(1, "MAIN");
    public static final AddressType TEMPORARY = new AddressType(2, "TEMPORARY");
    public static final AddressType NEXT_OF_KIN = new AddressType(3, "NEXT OF KIN");
}
