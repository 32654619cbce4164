package gov.va.med.br.psd.psdInterface.common;

import java.util.List;

/**
 * Null-safe string and list helpers of the patient service classes.
 */
public final class StringAndListTools
{
    private StringAndListTools()
    {
    }

    /** @return the string, or "" for null */
    public static String getNonNullString(String s)
    {
        return s == null ? "" : s;
    }

    /** @return the size of the list, 0 for null */
    public static int getListSize(List list)
    {
        return list == null ? 0 : list.size();
    }

    /** @return the element at the index, or null for a null list or an index outside it */
    public static Object getListElement(List list, int index)
    {
        return index < 0 || index >= getListSize(list) ? null : list.get(index);
    }
}
