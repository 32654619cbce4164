package gov.va.med.br.mpi.listener;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.parser.CanonicalModelClassFactory;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPICommitErrorException;
import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.inbound.InboundHandler;
import gov.va.med.br.mpi.handler.inbound.MSHOnlyParser;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.properties.MPIProperties;
import gov.va.med.br.mpi.util.Util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * The MLLP server on which the MPI sends its HL7 messages, on the port LISTENER_PORT of the MPI
 * properties: one thread per connection, any number of messages on a connection. Each message is
 * parsed into the v2.4 structures (whatever its MSH-12 says, so that the reject rules can judge
 * the version) and handed to InboundHandler. Its reply, or a commit accept (CA) when the
 * application has none, is written back. A header that breaks the reject rules is answered AR, a
 * message that cannot be read CE, any other failure AE; a query (QRY) gets these as an ADR^A19.
 */
public class MPIListener implements Runnable
{
	private static MPIListener listener = null;

	private final ServerSocket serverSocket;

	private MPIListener(ServerSocket serverSocket)
	{
		this.serverSocket = serverSocket;
	}

	/**
	 * Listens on LISTENER_PORT, unless already listening. A failure is logged.
	 */
	public static synchronized void startListener()
	{
		if (listener != null)
		{
			MPILogger.getLogger().info("MPI Listener already listening");
			return;
		}
		String port = MPIProperties.getProperty("LISTENER_PORT");
		try
		{
			listener = new MPIListener(new ServerSocket(Integer.parseInt(port)));
			Thread thread = new Thread(listener, "MPIListener-" + port);
			thread.setDaemon(true);
			thread.start();
			MPILogger.getLogger().info("MPI Listener listening on port " + port);
		}
		catch (IOException | NumberFormatException e)
		{
			MPILogger.getLogger().error("Unable to listen on LISTENER_PORT " + port, e);
		}
	}

	/**
	 * Stops accepting connections; those open end with their peer.
	 */
	public static synchronized void stopListener()
	{
		if (listener == null)
			return;
		try
		{
			listener.serverSocket.close();
		}
		catch (IOException e)
		{
			MPILogger.getLogger().warn("Unable to close the MPI Listener socket");
		}
		listener = null;
	}

	@Override
	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> serve(socket), "MPIListener-connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
					MPILogger.getLogger().error("MPI Listener stopped accepting connections", e);
			}
		}
	}

	private static void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			MinLLPReader reader = new MinLLPReader(s.getInputStream());
			MinLLPWriter writer = new MinLLPWriter(s.getOutputStream());
			String text;
			while ((text = reader.getMessage()) != null)
			{
				MPILogger.getLogger().debug("Incoming message:\n" + text);
				String reply = reply(text);
				if (reply == null)
					break;
				writer.writeMessage(reply);
				MPILogger.getLogger().debug("Reply:\n" + reply);
			}
		}
		catch (SocketException e)
		{
			// MinLLPReader reports the peer's closing of the connection this way.
			MPILogger.getLogger().debug("MPI Listener connection closed: " + e.getMessage());
		}
		catch (IOException | LLPException e)
		{
			MPILogger.getLogger().error("MPI Listener connection failed", e);
		}
	}

	/**
	 * @return the reply to the message as text, or null when it has no header to answer
	 */
	private static String reply(String text)
	{
		MSH msh = null;
		Message reply;
		try
		{
			Message message;
			try
			{
				message = new PipeParser(new CanonicalModelClassFactory("2.4")).parse(text);
			}
			catch (HL7Exception e)
			{
				// The header alone tells whether the message is rejected or only unreadable.
				msh = MSHOnlyParser.parseMsh(text);
				if (msh == null)
				{
					MPILogger.getLogger().error("MPI message without a readable MSH ignored", e);
					return null;
				}
				Util.validateMessageRejectRules(msh);
				throw new MPICommitErrorException("Unable to parse the message", e);
			}
			msh = (MSH) message.get("MSH");
			reply = InboundHandler.processMessage(message);
			if (reply == null)
				reply = Util.createAcceptACK(msh);
		}
		catch (MPICommitRejectException e)
		{
			reply = ack(msh, "AR", e);
		}
		catch (MPICommitErrorException e)
		{
			reply = ack(msh, "CE", e);
		}
		catch (Exception e)
		{
			reply = ack(msh, "AE", e);
		}
		try
		{
			return reply == null ? null : new PipeParser().encode(reply);
		}
		catch (HL7Exception e)
		{
			MPILogger.getLogger().error("Unable to encode the reply to an MPI message", e);
			return null;
		}
	}

	private static Message ack(MSH msh, String code, Exception cause)
	{
		MPILogger.getLogger().error("MPI message answered " + code, cause);
		String text = String.valueOf(cause.getMessage());
		try
		{
			boolean query = "QRY".equals(msh.getMessageType().getMessageType().getValue());
			if ("AR".equals(code))
				return query ? Util.createADRApplicationRejectACK(msh, text) : Util.createApplicationRejectACK(msh, text);
			if ("CE".equals(code))
				return Util.createErrorAcceptACK(msh, text);
			return query ? Util.createADRApplicationErrorACK(msh, text) : Util.createApplicationErrorACK(msh, text);
		}
		catch (MPIException | RuntimeException e)
		{
			MPILogger.getLogger().error("Unable to build the " + code + " reply to an MPI message", e);
			return null;
		}
	}
}
