package gov.va.med.br.mpi.handler.outbound;

import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.v24.datatype.HD;
import ca.uhn.hl7v2.model.v24.message.ADR_A19;
import ca.uhn.hl7v2.model.v24.segment.MSA;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>Project:</b> Master Patient Index VistA Integration <br>
 * <b>File:</b> ADR_A19_ErrorRejectBuilder.java <br>
 * <b>Description:</b> Responsible for building a ACK which is used to indicate
 * an error/reject received during ADR^A19
 */
public class ADR_A19_ErrorRejectBuilder
	{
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
		public static ADR_A19 build(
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
				// The result uses the ADR_A19 structure, but only its MSH and MSA segments are
				// filled here.
				ADR_A19 ack = new ADR_A19();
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
				// The receiving application and facility mirror the incoming sender, so the reply
				// routes back to it.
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
				// The timestamp is 14 digits of local time plus a signed zone offset, such as a
				// trailing -0500. The formatter stays local because SimpleDateFormat is not
				// thread-safe.
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
				msh.getDateTimeOfMessage().getTimeOfAnEvent().setValue(sdf.format(d));
				msh.getMessageType().getMessageType().setValue("ACK");
				msh.getMessageType().getTriggerEvent()
				    .setValue(incomingMessageHeader.getMessageType().getTriggerEvent().getValue());
				// This reply gets a new control id. The incoming control id is echoed in MSA-2.
				msh.getMessageControlID().setValue(ackControlId);
				msh.getProcessingID().getProcessingID().setValue(incomingMessageHeader.getProcessingID().getProcessingID().getValue());
				msh.getProcessingID().getProcessingMode()
				    .setValue(incomingMessageHeader.getProcessingID().getProcessingMode().getValue());
				msh.getVersionID().getVersionID().setValue("2.4");
				msh.getAcceptAcknowledgmentType().setValue(acceptAcknowledgementType);
				msh.getApplicationAcknowledgmentType().setValue(applicationAcknowledgementType);
				msh.getCountryCode().setValue("USA");
				msa.getAcknowledgementCode().setValue(msaAcknowledgementCode);
				// The incoming control id lets the receiver match this reply to its query.
				msa.getMessageControlID().setValue(incomingMessageHeader.getMessageControlID().getValue());
				// Text longer than 80 characters is cut to the first 80. A null text throws
				// NullPointerException here.
				if (msaErrorRejectMessage.length() > 80)
					msa.getTextMessage().setValue(msaErrorRejectMessage.substring(0, 80));
				else
					msa.getTextMessage().setValue(msaErrorRejectMessage);
				return ack;
			}

	}
