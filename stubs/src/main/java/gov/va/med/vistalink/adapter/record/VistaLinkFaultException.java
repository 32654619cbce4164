package gov.va.med.vistalink.adapter.record;

/**
 * Stands in for the VistALink library's fault exception: VistA answered a request with an error
 * (sign-on refused, unknown context or RPC, application error); the message is VistA's text.
 */
public class VistaLinkFaultException extends Exception
{
    public VistaLinkFaultException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
