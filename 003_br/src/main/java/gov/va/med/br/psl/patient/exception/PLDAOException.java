package gov.va.med.br.psl.patient.exception;

/**
 * The patient list could not be read (VistA call or XML parse failed); the message says why.
 */
public class PLDAOException extends Exception
{
    public PLDAOException(String message)
    {
        super(message);
    }
}
