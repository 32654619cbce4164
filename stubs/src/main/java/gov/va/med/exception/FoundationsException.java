package gov.va.med.exception;

/**
 * Stands in for the VistALink (Foundations) library's base checked exception: here it reports that
 * the VistA broker could not be reached for a request.
 */
public class FoundationsException extends Exception
{
    public FoundationsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
