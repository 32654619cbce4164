package gov.va.med.br.psd.psdInterface.exception;

/**
 * A patient service request failed: VistA could not be asked, or its patient document could not be
 * read.
 */
public class PatientServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PatientServiceException(String message)
    {
        super(message);
    }
}
