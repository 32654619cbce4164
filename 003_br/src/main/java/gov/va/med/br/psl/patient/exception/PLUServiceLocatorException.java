package gov.va.med.br.psl.patient.exception;

/**
 * A JNDI look-up of the patient lookup service locator failed; wraps the cause.
 */
public class PLUServiceLocatorException extends Exception
{
    public PLUServiceLocatorException(Exception e)
    {
        super(e);
    }
}
