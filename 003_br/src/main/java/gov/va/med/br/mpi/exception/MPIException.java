package gov.va.med.br.mpi.exception;

/**
 * Wrapper class to represent an Exception whose origin lies within the MPI.
 * Can be propagated through calling method to translate data access exception
 * to business defined exceptions.
 * It is expected that the class is constructed within the scope of a catch block
 * handling the root of the exception if a well defined business level exception
 * is not available as part of the delegate.
 *
 */
public class MPIException extends Exception
{
    
	/**
	 * Kept fixed so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Creates a new instance of MPIException.
     * 
     * @param message Log message for exception stack trace
     */
    public MPIException(String message)
    {
        super(message);
    }
    
    /**
     * Creates a new instance of MPIException.
     * 
     * @param rootException Root exception to be mapped
     */
    public MPIException(Exception rootException)
    {
        // The detail message becomes rootException.toString(); the delegate singleton wraps every
        // reflective failure this way.
        super(rootException);
    }
                
    /**
     * Creates a new instance of MPIException.
     * 
     * @param message Log message for exception stack trace
     * @param rootException Root exception to be mapped
     */
    public MPIException(String message, Exception rootException)
    {
        // The handlers use this form to attach context, such as a failed birth date parse, to the
        // cause.
        super(message,rootException);
    }
}
