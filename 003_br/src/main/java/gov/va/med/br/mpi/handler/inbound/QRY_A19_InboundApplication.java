/*
 * Handles an inbound QRY^A19 query and answers it with an ADR^A19 message. The MSH is checked
 * against the reject rules and logged. The patient ICN and SSN are then pulled from the QRD
 * segment by XPath over an XML form of the message, and passed with the pipe-encoded text to the
 * delegate's query processing. The delegate's response feeds the reply. A message that is not a
 * QRY_A19 fails the cast and is not caught here.
 */
package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.QRY_A19;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.delegate.MPIDelegate;
import gov.va.med.br.mpi.delegate.MPIManager;
import gov.va.med.br.mpi.exception.MPICommitErrorException;
import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.outbound.ADR_A19_OutboundApplication;
import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;
import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.util.Util;

import org.w3c.dom.Document;

/**
 * 
 * Incoming message handler for QRY-A19 messages
 */
public class QRY_A19_InboundApplication extends DefaultInboundApplication {

	// xpath for Patient ICN
	private static final String ICN_EXPR_STR = "/QRY_A19/QRD/QRD.8[XCN.10='NI']/XCN.1";
	
	// xpath for Patient SSN
	private static final String SSN_EXPR_STR = "/QRY_A19/QRD/QRD.8[XCN.10='SS']/XCN.1";

	public QRY_A19_InboundApplication() {
	}
	
	@Override
	public Message processMessage(Message message) throws MPIException, MPICommitErrorException, MPICommitRejectException {
		
		try {
			// do the basic message validation
			QRY_A19 qry_a19 = (QRY_A19) message;
			// Message type and trigger event are read only to build the log line below.
			String messageType = qry_a19.getMSH().getMessageType().getMessageType().getValue();
			String triggerEvent = qry_a19.getMSH().getMessageType().getTriggerEvent().getValue();
			Util.validateMessageRejectRules(qry_a19.getMSH());

			// log the message details
			String messageInfo = messageType + "_" + triggerEvent + " [" + qry_a19.getMSH().getMessageControlID().getValue() + "] Received";
			MPILogger.getLogger().info(messageInfo);

			// encode the hl7 message as pipe-delimited text
			PipeParser parser = new PipeParser();
			// The delegate receives this pipe-delimited text alongside the identifiers, so the
			// query is handed on in wire form.
			String textMessage = parser.encode(message);

			// parse fields using xpath
			DefaultXMLParser xmlParser = new DefaultXMLParser();
			// The XML DOM lets QRD.8 repetitions be chosen by their XCN.10 identifier type: NI
			// yields the ICN and SS yields the SSN.
			Document doc = xmlParser.encodeDocument(message);

			// send to business layer 
			MPIDelegate delegate = MPIManager.getDelegate();
			// Only the ICN and SSN are supplied; the three middle identifier arguments are passed
			// as null.
			MPIPatientIdentifier patientDTO = delegate.createPatientIdentifier(getPatientICN(doc), null, null, null, getPatientSSN(doc));
			MPIPatientDemographicResponse pdrDTO = null;
			// Catching Exception wraps checked and runtime failures alike, so callers see one
			// MPIException type for business-rule errors.
			try {
				pdrDTO = delegate.processQuery(patientDTO, textMessage);
			} catch (Exception mpie) {
				throw new MPIException("Unable to process query business rules", mpie);
			}
			
			// Create response message (the ACK)
			// method name is misleading
			Message ackMessage = createApplicationACK(message, pdrDTO);

			return ackMessage;

		} catch (HL7Exception hl7e) {
			// Any HL7Exception raised in the try block is reported as a commit error rather than a
			// business-rule failure.
			throw new MPICommitErrorException("Error parsing QRY-A19 message", hl7e);
		}
	}

	private String getPatientICN(Document doc) throws MPIException, MPICommitErrorException {
		return getValue(doc, ICN_EXPR_STR, "ICN");
	}
	
	private String getPatientSSN(Document doc) throws MPIException, MPICommitErrorException {
		return getValue(doc, SSN_EXPR_STR, "SSN");
	}

	public Message createApplicationACK(Message message, MPIPatientDemographicResponse pdrDTO) throws MPIException {
		// The reply is built from both the original query and the delegate's response.
		ADR_A19_OutboundApplication app = new ADR_A19_OutboundApplication(message, pdrDTO);
		return app.buildMessage();
	}
}
