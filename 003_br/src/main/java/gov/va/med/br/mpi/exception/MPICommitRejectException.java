package gov.va.med.br.mpi.exception;

/**
 * Throwing this exception indicates that a CommitReject condition has
 * been reached in the process of handling an MPI HL7 message.
 */
public class MPICommitRejectException extends Exception
{
	/**
	 * Creates a new instance of MPICommitReject.
	 * 
	 * @param message Log message for exception stack trace
	 */
	public MPICommitRejectException(String message)
	{
		// The ADT handlers declare this type for messages that fail the basic reject rules checked
		// on the MSH segment.
		super(message);
	}

	/**
	 * Creates a new instance of MPICommitReject.
	 * 
	 * @param rootException Root exception to be mapped
	 */
	public MPICommitRejectException(Exception rootException)
	{
		// With only a root exception, the detail message becomes rootException.toString().
		super(rootException);
	}
	
	/**
	 * Creates a new instance of MPICommitReject.
	 * 
	 * @param message Log message for exception stack trace
	 * @param rootException Root exception to be mapped
	 */
	public MPICommitRejectException(String message, Exception rootException)
	{
		super(message,rootException);
	}
}
