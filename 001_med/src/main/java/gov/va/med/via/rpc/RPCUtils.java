package gov.va.med.via.rpc;

import java.util.LinkedHashMap;

/**
 * Conversions of broker results.
 */
public class RPCUtils
{
    private RPCUtils() {}

    /**
     * Turns "ien^name" lines into an ien-to-name map, in the order of the lines.
     */
    public static LinkedHashMap<String, String> toStringDictionary(String[] lines)
    {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String line : lines)
        {
            result.put(RPCStringUtils.piece(line, 1), RPCStringUtils.piece(line, 2));
        }
        return result;
    }
}
