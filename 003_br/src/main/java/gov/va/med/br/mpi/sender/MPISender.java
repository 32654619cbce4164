/*
 * Opens a TCP connection to the MPI and carries out one HL7 request and reply over it. The host
 * and port come from MPIProperties. sendAndReceive encodes the message in pipe-delimited form,
 * writes it with minimal lower-layer-protocol framing and logs its control ID. It then reads and
 * parses one framed reply from the same socket. The socket is the only shared state: the
 * constructor opens it, and sendAndReceive closes and clears it after a send failure or once the
 * reply has been read.
 */
package gov.va.med.br.mpi.sender;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.properties.MPIProperties;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class MPISender 
{
    /**
     * Opened by the constructor and carries both the outbound message and the reply; set to null
     * whenever it is closed.
     */
    Socket socket = null;

    
    // constructor - creates a socket to talk to the MPI   
    public MPISender()
    throws MPIException
    {        
        String ip = "";
        int port = 0; 
        
        try {
            ip = MPIProperties.getProperty("MPI_IP");
            port = Integer.parseInt(MPIProperties.getProperty("MPI_PORT"));
            
            // A port outside 0 to 65535 raises IllegalStateException, which is not one of the
            // caught types, so it reaches the caller without being wrapped in MPIException.
            if (port < 0 || port > 65535)
            	throw new IllegalStateException("MPI_PORT is not within a valid port range!");
            
            // Constructing the socket connects at once, so an unreachable host fails here rather
            // than at send time.
            socket = new Socket(ip, port);
        }
        catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it must be caught first to get
            // its own message.
            throw new MPIException("Unable to connect to remote host: " + ip + ", " + port, e);
        }
        catch (IOException e) {
            throw new MPIException("Problem creating socket to: " + ip + ", " + port, e);
        }
    }

    
    // send a HL7 message and wait for the response
    public Message sendAndReceive(Message outboundMessage) 
    throws MPIException
    {
        Message inboundMessage = null;
        PipeParser parser = new PipeParser();
        // Set only by the send-side catches, so the first finally closes the socket on failure but
        // leaves it open on success, when the reply still has to be read from it.
        boolean exceptionOccurred = false;

        // Use the socket to write out the HL7 message to the MPI
        MinLLPWriter writer = null;
        try {
            // Create an output stream and write to it. Do not close it yet
            writer = new MinLLPWriter(socket.getOutputStream());

            // Encode the message into the HL7 pipe-delimited syntax
            String outboundText = parser.encode(outboundMessage);

            writer.writeMessage(outboundText);
            
    		// The control ID from the outbound MSH goes into the info log so this line can be
    		// matched with the received line logged after the read.
    		MSH mshOut = (MSH)outboundMessage.get("MSH");
    		String messageInfo = outboundMessage.getName() + " [" + mshOut.getMessageControlID().getValue() + "] Sent";
    		MPILogger.getLogger().info(messageInfo);           	
            MPILogger.getLogger().debug("******** \"" + outboundMessage.getName() + "\" message sent to MPI");           	
            
            // Some nice output for debugging purposes
           	MPILogger.getLogger().debug("Outgoing message:\n" + outboundText);
           	
        }
        catch (IOException ioe) {
            exceptionOccurred = true;
            throw new MPIException("Error creating, reading or writing to LLP upon sending message", ioe);
        }
        catch (HL7Exception hl7e) {
            exceptionOccurred = true;
            throw new MPIException("HL7 error upon sending message", hl7e);
        }
        catch (LLPException llpe) {
            exceptionOccurred = true;
            throw new MPIException("Lower Layer Protocol error upon sending message", llpe);
        }
        finally {
            // If there was an exception, clean up things
            if (exceptionOccurred && socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    MPILogger.getLogger().warn("Unable to close the outbound socket for sending to MPI.");
                }
                socket = null;
            }
        }

        // Use the socket to read the response back from the MPI
        MinLLPReader reader = null;
        try {
            // The reply is taken from the same connection the message went out on; it is treated
            // as the answer to this request without comparing control IDs.
            reader = new MinLLPReader(socket.getInputStream());

            // Get the response message from the MPI
            String inboundText = reader.getMessage();

            // Parse the response
            inboundMessage = parser.parse(inboundText);

      		MSH mshIn = (MSH)inboundMessage.get("MSH");
      		String messageInfo = inboundMessage.getName() + " [" + mshIn.getMessageControlID().getValue() + "] Received over outbound socket";
      		MPILogger.getLogger().info(messageInfo);           	
            MPILogger.getLogger().debug("******** \"" + inboundMessage.getName() + "\" message received from MPI in response to \"" + outboundMessage.getName() + "\" message sent over the same socket");           	
            
            // Some nice output for debugging purposes
           	MPILogger.getLogger().debug("Incoming response:\n" + inboundText);           	
        }
        catch (IOException ioe) {
            throw new MPIException("Error creating, reading or writing to LLP upon reading response", ioe);
        }
        catch (HL7Exception hl7e) {
            throw new MPIException("HL7 error upon reading response", hl7e);
        }
        catch (LLPException llpe) {
            throw new MPIException("Lower Layer Protocol error upon reading response", llpe);
        }
        finally {
            // clean up every time through
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    MPILogger.getLogger().warn("Unable to close the inbound socket for recieving a responst for our message sent to MPI.");
                }
                socket = null;
            }
        }

        // Reached only when the read and parse succeeded, since every failure above leaves through
        // an MPIException.
        return inboundMessage;    
    }


}
