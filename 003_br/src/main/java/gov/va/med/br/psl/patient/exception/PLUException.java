package gov.va.med.br.psl.patient.exception;

/**
 * A patient lookup utility failure (for example a search string that is not found).
 */
public class PLUException extends Exception
{
    public PLUException(String message)
    {
        super(message);
    }
}
