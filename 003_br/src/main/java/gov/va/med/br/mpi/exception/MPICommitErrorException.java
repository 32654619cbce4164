package gov.va.med.br.mpi.exception;

/**
 * Throwing this exception indicates that a CommitError condition has
 * been reached in the process of handling an MPI HL7 message.
 */
public class MPICommitErrorException extends Exception
{
	/**
	 * Creates a new instance of MPICommitErrorException.
	 * 
	 * @param message Log message for exception stack trace
	 */
	public MPICommitErrorException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new instance of MPICommitErrorException.
	 * 
	 * @param rootException Root exception to be mapped
	 */
	public MPICommitErrorException(Exception rootException)
	{
		// With only a root exception, the detail message becomes rootException.toString().
		super(rootException);
	}
	
	/**
	 * Creates a new instance of MPICommitErrorException.
	 * 
	 * @param message Log message for exception stack trace
	 * @param rootException Root exception to be mapped
	 */
	public MPICommitErrorException(String message, Exception rootException)
	{
		// The ADT handlers use this form when HL7 parsing or encoding throws HL7Exception.
		super(message,rootException);
	}
}
