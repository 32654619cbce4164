package gov.va.med.via.rpc.site;

/**
 * Thrown when a site is not in the site table, or the site table cannot be read.
 */
public class SiteException extends Exception
{
    public SiteException(String message)
    {
        super(message);
    }

    public SiteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
