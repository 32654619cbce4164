package gov.va.med.crypto;

/**
 * Stand-in for the Kernel hash library that no registry serves: a reversible encoding of its own,
 * which the VistA broker stand-in (standin.vista.VistaBroker) reverses with {@link #decrypt(String)}.
 * The first character names the shift; every printable character is rotated by it and its position.
 */
public class VistaKernelHash
{
    private static final int FIRST = 32;
    private static final int RANGE = 95;
    private static final int MAX_LENGTH = 4096;
    private static int counter;

    private VistaKernelHash() {}

    public static synchronized String encrypt(String plain, boolean unused)
        throws VistaKernelHashCountLimitExceededException
    {
        if ( plain.length() > MAX_LENGTH )
        {
            throw new VistaKernelHashCountLimitExceededException("Text longer than " + MAX_LENGTH);
        }
        int shift = 1 + (counter++ % (RANGE - 1));
        StringBuilder sb = new StringBuilder().append((char)(FIRST + shift));
        for (int i = 0;i < plain.length();i++)
        {
            sb.append(rotate(plain.charAt(i), shift + i));
        }
        return sb.toString();
    }

    public static String decrypt(String hashed)
    {
        int shift = hashed.charAt(0) - FIRST;
        StringBuilder sb = new StringBuilder();
        for (int i = 1;i < hashed.length();i++)
        {
            sb.append(rotate(hashed.charAt(i), -(shift + i - 1)));
        }
        return sb.toString();
    }

    private static char rotate(char c, int by)
    {
        if ( c < FIRST || c >= FIRST + RANGE )
        {
            return c;
        }
        return (char)(FIRST + Math.floorMod(c - FIRST + by, RANGE));
    }
}
