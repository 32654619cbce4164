package gov.va.med.br.mpi.handler.outbound;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ACK;
import ca.uhn.hl7v2.model.v24.segment.MSA;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.sender.MPISender;
import gov.va.med.br.mpi.util.Util;

/**
 * <b>Project:</b> Master Patient Index VistA Integration <br>
 * <b>File:</b> DefaultOutboundApplication.java <br>
 * <b>Description:</b> The default outbound application used to send HL7 messages
 * and receive HL7 responses. This base class provide the common behaviors for
 * sending and receiving messages and their responses.<br>
 */
public abstract class DefaultOutboundApplication
	{

		/**
		 * Build the outgoing message<br>
		 * 
		 * @return the message to send
		 * @throws MPIException Failure to build the message
		 */
		public abstract Message buildMessage() throws MPIException;

		/**
		 * Get a new HL7 control id<br>
		 * 
		 * @return A new control id
		 */
		protected String getControlId()
			{
				// Every outbound message takes its control id from Util.
				return Util.getControlId();
			}

		/**
		 * Send the outbound message and receive the response
		 * 
		 * @param outboundMessage The outbound HL7 message
		 * @return The inbound HL7 response
		 * @throws MPIException Exception sending and receiving
		 */
		public final ACK sendAndReceive(Message outboundMessage) throws MPIException
			{
				try
					{
						MPISender conn = new MPISender();
						// The response must be an ACK. Any other type, like any send failure,
						// surfaces as MPIException.
						return (ACK) (conn.sendAndReceive(outboundMessage));
					}
				catch (Exception e)
					{
						throw new MPIException(e);
					}
			}

		/**
		 * Process an accept acknowledgement<br>
		 * 
		 * @param ack The accept acknowledgment
		 * @return a message stating the result
		 * @throws MPIException exception processing the accept acknowledgement
		 */
		public String processAcceptACK(ACK ack) throws MPIException
			{
				if (ack == null)
					{
						throw new MPIException("ACK parameter was null");
					}
				MSA msa = ack.getMSA();
				if (msa == null)
					{
						throw new MPIException("ACK had no MSA segment");
					}
				String ackTypeMSA = msa.getAcknowledgementCode().getValue();
				String textMessage = msa.getTextMessage().getValue();
				// Only commit accept (CA) passes. Any other code, including AA, throws with the
				// MSA text, which may be null.
				if (!("CA".equals(ackTypeMSA)))
					{
						throw new MPIException(textMessage);
					}
				// The result reads as CA followed by the control id in brackets, for example "CA
				// [123]".
				String resultText = "CA [" + msa.getMessageControlID().getValue() + "]";
				MPILogger.getLogger().info(resultText);
				return resultText;
			}
	
		/**
		 * Process an accept acknowledgement received for an application
		 * acknowledgement<br>
		 * 
		 * @param ack The accept acknowledgment
		 * @return a message stating the result
		 * @throws MPIException exception processing the accept acknowledgement
		 */
		public String processAcceptACKForApplicationACK(ACK ack) throws MPIException
		{
			if (ack == null)
				{
					throw new MPIException("ACK parameter was null");
				}
			MSA msa = ack.getMSA();
			if (msa == null)
				{
					throw new MPIException("ACK had no MSA segment");
				}
			String ackTypeMSA = msa.getAcknowledgementCode().getValue();
			String textMessage = msa.getTextMessage().getValue();
			// The same rule as processAcceptACK applies: any code other than CA throws with the
			// MSA text.
			if (!("CA".equals(ackTypeMSA)))
				{
					throw new MPIException(textMessage);
				}
			String resultText = "CA [" + msa.getMessageControlID().getValue() + "]";
			MPILogger.getLogger().info(resultText);
			return resultText;
		}
		/**
		 * Encode a message as a string<br>
		 * 
		 * @param message The HL7 message to encode
		 * @return The string representation of the HL7 message
		 * @throws MPIException Exception encoding the message
		 */
		public final String outgoingMessageAsString(Message message) throws MPIException
			{
				try
					{
						PipeParser encoder = new PipeParser();
						// Encoding uses the delimiters set in the message's own MSH.
						return encoder.encode(message);
					}
				catch (Exception e)
					{
						throw new MPIException(e);
					}
			}

		/**
		 * Encode an ACK as a string<br>
		 * 
		 * @param ack The ACK to encode
		 * @return The string representation of the HL7 ACK
		 * @throws MPIException Exception encoding the ACK
		 */
		public final String incomingACKAsString(ACK ack) throws MPIException
			{
				try
					{
						PipeParser encoder = new PipeParser();
						return encoder.encode(ack);
					}
				catch (Exception e)
					{
						throw new MPIException(e);
					}
			}
	}
