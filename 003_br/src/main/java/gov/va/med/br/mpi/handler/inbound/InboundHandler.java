package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import gov.va.med.br.mpi.exception.MPICommitErrorException;
import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The applications that process inbound MPI messages, registered by message type and trigger
 * event (MSH-9.1 and MSH-9.2). A later registration for the same pair replaces the earlier one.
 */
public class InboundHandler
{
	private static final Map<String, DefaultInboundApplication> applications = new ConcurrentHashMap<>();

	private InboundHandler()
	{
	}

	public static void registerApplication(String messageType, String triggerEvent,
			DefaultInboundApplication application)
	{
		applications.put(messageType + "^" + triggerEvent, application);
	}

	/**
	 * Hands the message to the application registered for its type and trigger event.
	 *
	 * @return the application's reply, or null when it has none
	 * @throws MPICommitRejectException when no application is registered for the message
	 */
	public static Message processMessage(Message message)
			throws HL7Exception, MPIException, MPICommitRejectException, MPICommitErrorException
	{
		MSH msh = (MSH) message.get("MSH");
		String key = msh.getMessageType().getMessageType().getValue() + "^"
				+ msh.getMessageType().getTriggerEvent().getValue();
		DefaultInboundApplication application = applications.get(key);
		if (application == null)
			throw new MPICommitRejectException("No application for " + key);
		return application.processMessage(message);
	}
}
