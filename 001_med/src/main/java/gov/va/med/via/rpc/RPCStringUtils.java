package gov.va.med.via.rpc;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for the M-style "piece" notation and the broker's length-prefixed packing.
 */
public class RPCStringUtils
{
    private RPCStringUtils() {}

    /**
     * Returns the one-based piece n of s, delimited by "^".
     *
     * @return the piece, or null when s has fewer pieces
     */
    public static String piece(String s, int n)
    {
        return piece(s, "^", n);
    }

    /**
     * Returns the one-based piece n of s; the delimiter is taken literally.
     *
     * @return the piece, or null when s is null or has fewer pieces
     */
    public static String piece(String s, String delim, int n)
    {
        if ( s == null || n < 1 )
        {
            return null;
        }
        String[] pieces = split(s, delim);
        return n <= pieces.length ? pieces[n - 1] : null;
    }

    /**
     * Splits s at each occurrence of the literal delimiter, keeping empty pieces.
     * A string without the delimiter gives a one-element array.
     */
    public static String[] split(String s, String delim)
    {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int idx;
        while ( (idx = s.indexOf(delim, start)) != -1 )
        {
            pieces.add(s.substring(start, idx));
            start = idx + delim.length();
        }
        pieces.add(s.substring(start));
        return pieces.toArray(new String[0]);
    }

    /**
     * Substring by start index and length, as in C#; the length is cut at the end of s.
     */
    public static String CSubstring(String s, int start, int length)
    {
        int end = Math.min(s.length(), start + Math.max(length, 0));
        return start >= end ? "" : s.substring(start, end);
    }

    /**
     * Prefixes s with its length, written as a zero-padded decimal number of the given width.
     */
    public static String lPack(String s, int width)
    {
        String len = String.valueOf(s.length());
        StringBuilder sb = new StringBuilder();
        for (int i = len.length();i < width;i++)
        {
            sb.append('0');
        }
        return sb.append(len).append(s).toString();
    }

    /**
     * Prefixes s with one character whose code is the length of s.
     */
    public static String sPack(String s)
    {
        return (char)s.length() + s;
    }
}
