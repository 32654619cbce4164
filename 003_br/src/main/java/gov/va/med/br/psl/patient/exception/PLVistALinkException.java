package gov.va.med.br.psl.patient.exception;

/**
 * The patient lookup RPC could not be run on VistA; the message is VistALink's.
 */
public class PLVistALinkException extends Exception
{
    public PLVistALinkException(String message)
    {
        super(message);
    }
}
