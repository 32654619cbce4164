package gov.va.med.crypto;

/**
 * Stand-in for the Kernel hash library's exception: the text was too long to encode.
 */
public class VistaKernelHashCountLimitExceededException extends Exception
{
    public VistaKernelHashCountLimitExceededException(String message)
    {
        super(message);
    }
}
