/*
 * Holds the MPIDelegate that the inbound handlers fetch through getDelegate, and starts and stops
 * the MPI listener. startMPI stops any running listener, stores the delegate, and registers one
 * handler per message type and trigger event: RSP K22, ADT A24, ADT A43 and QRY A19. Only then
 * does it start the listener, so messages that arrive find both a handler and a delegate.
 */
package gov.va.med.br.mpi.delegate;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.inbound.ADT_A24_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.ADT_A43_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.InboundHandler;
import gov.va.med.br.mpi.handler.inbound.QRY_A19_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.RSP_K22_InboundApplication;
import gov.va.med.br.mpi.listener.MPIListener;
import gov.va.med.br.mpi.properties.MPILogger;

public class MPIManager
{
	private static MPIDelegate delegate = null;
	
	public static void startMPI(MPIDelegate mpiDelegate)
	{
		MPILogger.getLogger().info("Stopping any previously running MPI Listener");
		stopMPI();

		// Set before the listener starts so that the first message handled can already get the
		// delegate.
		delegate = mpiDelegate;

		// Now set up the message processing applications
		RSP_K22_InboundApplication rsp_k22 = new RSP_K22_InboundApplication();
		// Handlers are keyed by message type plus trigger event, so an ADT^A24 message reaches
		// ADT_A24_InboundApplication.
		InboundHandler.registerApplication("RSP", "K22", rsp_k22);
		ADT_A24_InboundApplication adt_a24 = new ADT_A24_InboundApplication();
		InboundHandler.registerApplication("ADT", "A24", adt_a24);
		ADT_A43_InboundApplication adt_a43 = new ADT_A43_InboundApplication();
		InboundHandler.registerApplication("ADT", "A43", adt_a43);
		QRY_A19_InboundApplication qry_a19 = new QRY_A19_InboundApplication();
		InboundHandler.registerApplication("QRY", "A19", qry_a19);
		
		
		MPILogger.getLogger().debug("MPI Listener Message handling Applications set up");

		MPILogger.getLogger().info("Starting MPI Listener");
		MPIListener.startListener();
		MPILogger.getLogger().info("MPI Listener Started");
	}

	/**
	 * Stops only the listener and leaves the stored delegate unchanged.
	 */
	public static void stopMPI()
	{
		MPIListener.stopListener();
		MPILogger.getLogger().debug("MPI Listener Stopped");
	}

	public static synchronized MPIDelegate getDelegate()
	throws MPIException
	{
		// The delegate is null until startMPI sets it, or if startMPI was passed null.
		if (delegate == null)
			throw new MPIException("Invalid MPIDelegate, MPI Stopped.  Try starting again with a valid MPIDelegate.");
		return delegate;
	}
}
