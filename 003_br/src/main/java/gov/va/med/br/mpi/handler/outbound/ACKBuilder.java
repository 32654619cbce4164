package gov.va.med.br.mpi.handler.outbound;

import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.v24.datatype.HD;
import ca.uhn.hl7v2.model.v24.message.ACK;
import ca.uhn.hl7v2.model.v24.segment.MSA;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Responsible for creating a HL7 ACK message
 * 
 * <b>Project:</b> Master Patient Index VistA Integration <br>
 * <b>File:</b> ACKBuilder.java <br>
 * <b>Description:</b> ACK message builder<br>
 * 
 */
public class ACKBuilder
	{

		/**
		 * The MSH incoming message accept acknowledgement type indicating that if
		 * the message was a success then return and ACK<br>
		 * <code>"SU"</code>
		 */
		public static final String MSH_ACK_TYPE_SUCCESSFUL = "SU";
		/**
		 * The MSH incoming message accept acknowledgement type indicating that in
		 * all cases return an ACK<br>
		 * <code>"AL"</code>
		 */
		public static final String MSH_ACK_TYPE_ALWAYS = "AL";
		/**
		 * The MSH incoming message accept acknowledgement type indicating that
		 * there should never be an ACK returned<br>
		 * <code>"NE"</code>
		 */
		public static final String MSH_ACK_TYPE_NEVER = "NE";
		/**
		 * The MSH incoming message accept acknowledgement type indicating that if
		 * there was an error to send the ACK and if there was not an error to not
		 * send the ACK<br>
		 * <code>"ER"</code>
		 */
		public static final String MSH_ACK_TYPE_ERROR_REJECT = "ER";
		/**
		 * The MSA incoming message acknowledgement code indicating the application
		 * accepted the message<br>
		 * <code>"AA"</code>
		 */
		public static final String MSA_ACK_APPLICATION_ACCEPT = "AA";
		/**
		 * The MSA incoming message acknowledgement code indicating the application
		 * generated an error in processing the message<br>
		 * <code>"AE"</code>
		 */
		public static final String MSA_ACK_APPLICATION_ERROR = "AE";
		/**
		 * The MSA incoming message acknowledgement code indicating the message was
		 * rejected by the application for business reasons<br>
		 * <code>"AR"</code>
		 */
		public static final String MSA_ACK_APPLICATION_REJECT = "AR";
		/**
		 * The MSA incoming message acknowledgement code indicating the application
		 * accepted the commit<br>
		 * <code>"CA"</code>
		 */
		public static final String MSA_ACK_COMMIT_ACCEPT = "CA";
		/**
		 * The MSA incoming message acknowledgement code indicating the application
		 * generated an error in committing the message<br>
		 * <code>"CE"</code>
		 */
		public static final String MSA_ACK_COMMIT_ERROR = "CE";
		/**
		 * The MSA incoming message acknowledgement code indicating the message was
		 * accepted by the application, but committing the message was rejected for
		 * business reasons<br>
		 * <code>"CR"</code>
		 */
		public static final String MSA_ACK_COMMIT_REJECT = "CR";

		/**
		 * Builds an ACK.
		 * 
		 * @param fieldSeparator The field separator to use
		 * @param encodingCharacters The encoding characters
		 * @param incomingMessageHeader The incoming message header, used to build
		 *          the ACK
		 * @param sendingApplication The sending application
		 * @param sendingFacility The sending facility
		 * @param acceptAcknowledgementType The MSH accept acknowledgement type
		 *          indicator
		 * @param applicationAcknowledgementType The MSH application acknowledgement
		 *          type indicator
		 * @param ackControlId The MSH control id
		 * @param msaAcknowledgementCode The MSA acknowledgement code
		 * @param msaErrorRejectMessage The MSA error/reject message to limit to 80
		 *          characters
		 * @return The built ACK
		 * @throws DataTypeException Exception building the ACK
		 */
		public static ACK build(
		    String fieldSeparator,
		    String encodingCharacters,
		    MSH incomingMessageHeader,
		    HD sendingApplication,
		    HD sendingFacility,
		    String acceptAcknowledgementType,
		    String applicationAcknowledgementType,
		    String ackControlId,
		    String msaAcknowledgementCode,
		    String msaErrorRejectMessage) throws DataTypeException
			{
				// The ACK's receiving side mirrors the incoming header's sender, so the reply goes
				// back to whoever sent the message. The sending facility comes from the caller's
				// parameters.
				ACK ack = new ACK();
				MSH msh = ack.getMSH();
				MSA msa = ack.getMSA();
				msh.getFieldSeparator().setValue(fieldSeparator);
				msh.getEncodingCharacters().setValue(encodingCharacters);
				msh.getSendingApplication().getNamespaceID().setValue(sendingApplication.getNamespaceID().getValue());
				msh.getSendingApplication().getUniversalID().setValue(sendingApplication.getUniversalID().getValue());
				msh.getSendingApplication().getUniversalIDType().setValue(sendingApplication.getUniversalIDType().getValue());
				msh.getSendingFacility().getNamespaceID().setValue(sendingFacility.getNamespaceID().getValue());
				msh.getSendingFacility().getUniversalID().setValue(sendingFacility.getUniversalID().getValue());
				msh.getSendingFacility().getUniversalIDType().setValue(sendingFacility.getUniversalIDType().getValue());
				// The receiving application and facility are copied from the incoming sending
				// application and facility.
				msh.getReceivingApplication().getNamespaceID()
				    .setValue(incomingMessageHeader.getSendingApplication().getNamespaceID().getValue());
				msh.getReceivingApplication().getUniversalID()
				    .setValue(incomingMessageHeader.getSendingApplication().getUniversalID().getValue());
				msh.getReceivingApplication().getUniversalIDType()
				    .setValue(incomingMessageHeader.getSendingApplication().getUniversalIDType().getValue());
				msh.getReceivingFacility().getNamespaceID()
				    .setValue(incomingMessageHeader.getSendingFacility().getNamespaceID().getValue());
				msh.getReceivingFacility().getUniversalID()
				    .setValue(incomingMessageHeader.getSendingFacility().getUniversalID().getValue());
				msh.getReceivingFacility().getUniversalIDType()
				    .setValue(incomingMessageHeader.getSendingFacility().getUniversalIDType().getValue());
				// The timestamp is 14 digits of local time followed by a signed zone offset, such
				// as a trailing -0500. Keep the formatter local, because SimpleDateFormat is not
				// thread-safe and this method is static.
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
				msh.getDateTimeOfMessage().getTimeOfAnEvent().setValue(sdf.format(d));
				// MSH-9 is ACK, with the trigger event copied from the incoming message.
				msh.getMessageType().getMessageType().setValue("ACK");
				msh.getMessageType().getTriggerEvent()
				    .setValue(incomingMessageHeader.getMessageType().getTriggerEvent().getValue());
				// The ACK gets its own control id. The incoming control id appears only in MSA-2
				// below.
				msh.getMessageControlID().setValue(ackControlId);
				// Processing id and mode are copied so the ACK carries the same processing
				// environment as the message it answers.
				msh.getProcessingID().getProcessingID().setValue(incomingMessageHeader.getProcessingID().getProcessingID().getValue());
				msh.getProcessingID().getProcessingMode()
				    .setValue(incomingMessageHeader.getProcessingID().getProcessingMode().getValue());
				msh.getVersionID().getVersionID().setValue("2.4");
				msh.getAcceptAcknowledgmentType().setValue(acceptAcknowledgementType);
				msh.getApplicationAcknowledgmentType().setValue(applicationAcknowledgementType);
				msh.getCountryCode().setValue("USA");
				msa.getAcknowledgementCode().setValue(msaAcknowledgementCode);
				// MSA-2 must carry the incoming control id, because the receiver uses it to match
				// this ACK to its message.
				msa.getMessageControlID().setValue(incomingMessageHeader.getMessageControlID().getValue());
				// MSA-3 text is cut to its first 80 characters, so a 100-character text keeps
				// characters 0 to 79. The text must not be null, since length() is called on it.
				if (msaErrorRejectMessage.length() > 80)
					msa.getTextMessage().setValue(msaErrorRejectMessage.substring(0, 80));
				else
					msa.getTextMessage().setValue(msaErrorRejectMessage);
				return ack;
			}

	}
