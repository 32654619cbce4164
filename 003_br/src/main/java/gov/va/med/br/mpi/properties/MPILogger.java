package gov.va.med.br.mpi.properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The one logger of the MPI interface (listener, handlers and senders).
 */
public class MPILogger
{
	private static final Logger log = LogManager.getLogger("gov.va.med.br.mpi");

	private MPILogger()
	{
	}

	public static Logger getLogger()
	{
		return log;
	}
}
