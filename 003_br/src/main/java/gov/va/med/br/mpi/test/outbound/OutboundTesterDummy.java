/*
 * Serves a test page. On each GET it builds an outbound HL7 query with
 * QBP_Q22_OutboundApplication, sends it and waits for the ACK, then passes that ACK to
 * processAcceptACK. It then writes the sent message and the received ACK into the HTML response.
 * All steps share one try block, so a failure at any step skips the output and becomes a 500
 * status.
 */
package gov.va.med.br.mpi.test.outbound;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ACK;

import gov.va.med.br.mpi.handler.outbound.QBP_Q22_OutboundApplication;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.test.listener.MPIListenerLauncher;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundTesterDummy extends HttpServlet
{
	private static final long serialVersionUID = 1L;	
	private static final Logger log = LogManager.getLogger(MPIListenerLauncher.class);
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{	
		
		response.setContentType("text/html");

		try
		{
			PrintWriter out = response.getWriter();
			
			QBP_Q22_OutboundApplication app = new QBP_Q22_OutboundApplication("271", "500");
			Message message = app.buildMessage();
			ACK ack = app.sendAndReceive(message);
			app.processAcceptACK(ack);
			
			// Output is written only after the whole exchange has finished, so the page shows the
			// query first and the ACK below it, split by two HTML line breaks.
			out.println(app.outgoingMessageAsString(message));
			out.println("<br>");
			out.println("<br>");
			out.println(app.incomingACKAsString(ack));
						
			out.flush();
			out.close();
		}
		catch(Throwable t)
		{
			// Any Throwable is logged with its stack trace, and the client gets an error status.
			log.error("Error on OutboundTesterDummy " + t.getMessage(), t);
			try
			{
				// sendError throws IllegalStateException on a committed response, so the status is
				// sent only when nothing has been flushed yet; a failure after out.flush() is just
				// logged.
				if (!response.isCommitted())
				{
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			catch(IOException e)
			{
				log.error("Could not send error response on OutboundTesterDummy", e);
			}
		}
	}
}
