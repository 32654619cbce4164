package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.RSP_K22;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.delegate.MPIDelegate;
import gov.va.med.br.mpi.delegate.MPIManager;
import gov.va.med.br.mpi.exception.MPICommitErrorException;
import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * 
 * Incoming RSP-K22 message handler
 */
public class RSP_K22_InboundApplication extends DefaultInboundApplication {

	// xpath for New Patient ICN
	private static final String NEW_ICN_EXPR_STR = "/RSP_K22/RSP_K22.PIDPD1QRI/PID/PID.3[CX.5='NI']/CX.1";
	// xpath for New Patient DFN
	private static final String NEW_DFN_EXPR_STR = "/RSP_K22/RSP_K22.PIDPD1QRI/PID/PID.3[CX.5='PI']/CX.1";
	// xpath for New Station Number
	private static final String NEW_STATION_EXPR_STR  = "/RSP_K22/RSP_K22.PIDPD1QRI/PID/PID.3[CX.5='PI']/CX.6/HD.2";
	// xpath for New SSN
	private static final String NEW_SSN_EXPR_STR = "/RSP_K22/RSP_K22.PIDPD1QRI/PID/PID.3[CX.5='SS']/CX.1";
	// xpath for New DOB
	private static final String NEW_DOB_EXPR_STR = "/RSP_K22/RSP_K22.PIDPD1QRI/PID/PID.7/TS.1";
	// xpath for hit count total
	private static final String HIT_COUNT_TOTAL = "/RSP_K22/QAK/QAK.4";
	// xpath for QPD Old Station No
	private static final String OLD_STATION_EXPR_STR = "/RSP_K22/QPD/QPD.3[UNKNOWN.1='@PID.3.6']/UNKNOWN.2/UNKNOWN.2";	
	// xpath for QPD Old DFN
	private static final String OLD_DFN_EXPR_STR = "/RSP_K22/QPD/QPD.3[UNKNOWN.1='@PID.3.1']/UNKNOWN.2";
	
	public RSP_K22_InboundApplication() {
	}

	@Override
	public Message processMessage(Message message) throws MPIException, MPICommitRejectException, MPICommitErrorException {
		
		try {
			
			// do the basic message validation
			RSP_K22 rsp_k22 = (RSP_K22) message;
			String messageType = rsp_k22.getMSH().getMessageType().getMessageType().getValue();
			String triggerEvent = rsp_k22.getMSH().getMessageType().getTriggerEvent().getValue();
			Util.validateMessageRejectRules(rsp_k22.getMSH());

			// log the message details
			String messageInfo = messageType + "_" + triggerEvent + " (" + rsp_k22.getMSA().getAcknowledgementCode().getValue() + ") [" + rsp_k22.getMSH().getMessageControlID().getValue() + "] Received";
			MPILogger.getLogger().info(messageInfo);
			
			// convert the message to an XML document for xpath lookups
			DefaultXMLParser xmlParser = new DefaultXMLParser();
			Document doc = xmlParser.encodeDocument(message);
			
			// output the XML to the DEBUG logger
			String xmlString = Util.getXmlText(doc);
			MPILogger.getLogger().debug("XML Text:\n" + xmlString);
			
			// only process the RSP when it contains at most one patient
			int numberOfPatientsInRSP = getHitCountTotal(doc);
			if (numberOfPatientsInRSP <= 1) {

				// 1 or 0 patients in the RSP
				
				// log the number of patients in the RSP
				if(numberOfPatientsInRSP == 1) {
					MPILogger.getLogger().info("Received an RSP that contained one matching patient");
				} else {
					MPILogger.getLogger().info("Received an RSP that contained no matching patients");
				}
			
				// 1. create the old and new Patient DTOs from the Document

				// leave the DOB null if the DOB String is empty
				String patientDOBStr = getPatientDOB(doc);
				Date patientDOB = null;
				// Both null and empty DOB leave patientDOB null. A value that yyyyMMdd cannot
				// parse throws ParseException, which becomes MPIException below.
				if(patientDOBStr != null && !"".equals(patientDOBStr)) {
					DateFormat myDateFormat = new SimpleDateFormat("yyyyMMdd");				
					patientDOB = myDateFormat.parse(patientDOBStr);
				}
				
				// The old identifier carries only the DFN and station from QPD-3, with ICN and SSN
				// as "". The new identifier takes ICN, DFN, station, DOB and SSN from PID-3 and
				// PID-7.
				MPIDelegate delegate = MPIManager.getDelegate();		
				
				// old patient from RSP message QPD segment
				// we use this identifier to match up to an MPI patient
				MPIPatientIdentifier oldRspPatientId = delegate.createPatientIdentifier("", getOldPatientDFN(doc), getOldStationNo(doc), null, "");					
				
				// new patient from RSP message PID segment
				// we use this identifier to assign an identifier
				MPIPatientIdentifier newRspPatientId = delegate.createPatientIdentifier(getPatientICN(doc), getNewPatientDFN(doc), getNewStationNo(doc), patientDOB, getPatientSSN(doc));	
				
				// 2. encode the hl7 message as pipe-delimited text
				PipeParser parser = new PipeParser();
				String textMessage = parser.encode(message);
	
				// 3. send to business layer
				try {
					// Every failure from the business layer, whatever its type, is wrapped in
					// MPIException.
					delegate.processRsp(oldRspPatientId, newRspPatientId, textMessage);
				} catch (Exception mpie) {
					throw new MPIException("Unable to process RSP business rules", mpie);
				}
				
			} else {
				
				// multiple patients in the RSP
				
				// log the error; do nothing with the message
				MPILogger.getLogger().error("Received an RSP that contained more than one matching patients");
			}

			// Both branches produce no reply message.
			return null;

		} catch (ParseException pe) {
			// Only the DOB parse above throws ParseException.
			throw new MPIException("Error parsing old or new date of birth", pe);
		} catch (HL7Exception hl7e) {
			throw new MPICommitErrorException("Error parsing RSP-K22 message", hl7e);
		}
	}
	
	private String getPatientICN(Document doc) throws MPIException, MPICommitErrorException {
		return getValue(doc, NEW_ICN_EXPR_STR, "ICN Number", false);
	}
	
	private String getPatientSSN(Document doc) throws MPIException, MPICommitErrorException {
		return getValue(doc, NEW_SSN_EXPR_STR, "SSN", false);
	}
	
	private String getPatientDOB(Document doc) throws MPIException, MPICommitErrorException {
		return getValue(doc, NEW_DOB_EXPR_STR, "\u001cDate of Birth", false);
	}
	
	private String getNewPatientDFN(Document doc) throws MPIException, MPICommitErrorException {
		String dfn = getValue(doc, NEW_DFN_EXPR_STR, "DFN", false);
		return dfn;
	}
	
	private String getOldPatientDFN(Document doc) throws MPIException, MPICommitErrorException {
		String dfn = getValue(doc, OLD_DFN_EXPR_STR, "DFN");
		return dfn;
	}
	
	private String getNewStationNo(Document doc) throws MPIException, MPICommitErrorException {
		String stationNumber = getValue(doc, NEW_STATION_EXPR_STR, "Station Number", false);
		return stationNumber;		
	}
	
	private String getOldStationNo(Document doc) throws MPIException, MPICommitErrorException {
		String stationNumber = getValue(doc, OLD_STATION_EXPR_STR, "Station Number");
		return stationNumber;		
	}

	/**
	 * For example, "1" gives 1. "", "abc" or a null value make parseInt throw
	 * NumberFormatException, which is rethrown as MPICommitErrorException carrying the raw value.
	 */
	private int getHitCountTotal(Document doc) throws MPIException, MPICommitErrorException {
		int hitCountTotal = 0;
		String value = getValue(doc, HIT_COUNT_TOTAL, "Hit Count Total");
		try {
			hitCountTotal = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			throw new MPICommitErrorException("Invalid value for Hit Count Total: "+value);
		}
		return hitCountTotal;
	}
}
