package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ADT_A43;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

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

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Handles the ADT-A43 Message from the Master Patient Index (MPI)
 * This message is sent out when two facility patient record were once
 * thought to be one individual but in fact two individual patients and
 * or vice-versa.  Once the patient record is unlinked the record is then
 * handled in a move type of fashion.
 *
 */
public class ADT_A43_InboundApplication extends DefaultInboundApplication
{

	// xpath expressions begin with "/ADT_A43/ADT_A43.PIDPD1MRG"
	/** the xpath expression string for newPatientIcn*/
	private static final String NEW_ICN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/PID/PID.3[CX.5='NI']/CX.1";

	/** the xpath expression string for newPatientDFN*/
	private static final String NEW_DFN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/PID/PID.3[CX.5='PI']/CX.1";
	
	/** the xpath expression string for newPatientStationNo*/
	private static final String NEW_STATION_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/PID/PID.3[CX.5='PI']/CX.6/HD.2";
	
	/** the xpath expression string for newPatientSSN*/
	private static final String NEW_SSN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/PID/PID.3[CX.5='SS']/CX.1";	

	/** the xpath expression string for newPatientDOB*/
	private static final String NEW_DOB_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/PID/PID.7/TS.1";

	/** the xpath expression string for oldPatientICN*/
	private static final String OLD_ICN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/MRG/MRG.1[CX.5='NI']/CX.1";

	/** the xpath expression string for oldPatientDFN*/
	private static final String OLD_DFN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/MRG/MRG.1[CX.5='PI']/CX.1";

	/** the xpath expression string for oldPatientStationNo */
	private static final String OLD_STATION_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/MRG/MRG.1[CX.5='PI']/CX.6/HD.2";
	
	/** the xpath expression string for oldPatientSSN*/
	private static final String OLD_SSN_EXPR_STR = 
		"/ADT_A43/ADT_A43.PIDPD1MRG/MRG/MRG.1[CX.5='SS']/CX.1";
	

	/**
	 * notRequired is the flag passed to getValue for both SSN lookups; these are instance fields,
	 * not constants.
	 */
	boolean required = true, notRequired = false;
	
	/**
	 * This method processes an inbound ADT^A43^ADT_A43 message.
	 *
	 * @param message The Message to be processed by the ADT Inbound Application.
	 *
	 * @return Message The application ACK response.
	 *
	 * @throws MPIException Exception thrown by the MPI
	 * @throws MPICommitRejectException Exception indicating a commitReject condition.
	 * @throws MPICommitErrorException Exception indicating a commitError condition.
	 */
	@Override
	public Message processMessage(Message message) 
	throws MPIException, MPICommitRejectException, MPICommitErrorException
	{
		ADT_A43 adt_a43 = null;
		Document doc = null;
		String strMsg = null;
		Date newPatientDOB = null;
		DefaultXMLParser xmlParser = null;

		try
		{
			// Only ADT^A43 is registered to this handler; another structure fails this cast with
			// ClassCastException, which is not caught below.
			adt_a43 = (ADT_A43)message;	

			String messageType = adt_a43.getMSH().getMessageType()
				.getMessageType().getValue();
			String triggerEvent = adt_a43.getMSH().getMessageType()
				.getTriggerEvent().getValue();

			// If the message does not pass the basic reject rules
			// then forward the CommitReject complaint to appropriate
			// handling forums.
			Util.validateMessageRejectRules(adt_a43.getMSH());

			String messageInfo = messageType + "_" + triggerEvent + " [" + 
			adt_a43.getMSH().getMessageControlID().getValue() + "] Received";
			MPILogger.getLogger().info(messageInfo);

			// Because we lose endcoding during our call to parse, 
			// use xpath expressions which require only the getValue()
			// call on the node pointer to retrieve data. 
			xmlParser = new DefaultXMLParser();

			// The xpath getters query this DOM tree; strMsg below is the same message as XML text
			// for the delegate.
			doc = xmlParser.encodeDocument(adt_a43);

			// Save off the encoded message for later use and formatting
			strMsg = xmlParser.encode(message);

			DateFormat myDateFormat = new SimpleDateFormat("yyyyMMdd");

			// Only the new patient's birth date is read, with the same first-eight-digits parsing
			// as ADT-A24: 19650312083000 gives 12 March 1965, and an empty value throws
			// ParseException.
			newPatientDOB = myDateFormat.parse(StringUtils.left(getNewPatientDOB(doc), 8));

			// Process Delegate records to the MPI.
			MPIDelegate delegate = MPIManager.getDelegate();
			// The new patient comes from PID and the old one from MRG.1, the prior identifier
			// list; each lookup selects the repetition whose CX.5 type code is NI, PI or SS.
			MPIPatientIdentifier newLinkPatientId = 
				delegate.createPatientIdentifier(getNewPatientICN(doc), getNewPatientDFN(doc), getNewStationNo(doc), newPatientDOB, getNewPatientSSN(doc));
			
			// The old identifier gets a null DOB because none of the MRG paths above reads a birth
			// date.
			MPIPatientIdentifier oldLinkPatientId = 
				delegate.createPatientIdentifier(getOldPatientICN(doc), getOldPatientDFN(doc), getOldStationNo(doc), null, getOldPatientSSN(doc));
			
			try
			{
				// The argument order is old, then new, matching the MPIDelegate signature.
				delegate.processMove(oldLinkPatientId, newLinkPatientId, strMsg);
			}
			catch(Exception mpie)
			{
				// Catches every exception, runtime ones included, so the delegate's
				// AuditTrailException or DAOException reaches the caller only as the cause of an
				// MPIException.
				throw new MPIException("Unable to process move business rules", mpie);
			}

			Message ackMessage = 
				createApplicationACK((MSH)message.get("MSH"));

			return ackMessage;
		}
		catch (ParseException pe)
		{
			throw new MPIException("Error parsing old or new date of birth", pe);
		}
		catch(HL7Exception hl7e)
		{
			// An HL7Exception from field access, XML encoding or the MSH lookup for the ACK is
			// reported as a commit error.
			throw new MPICommitErrorException("Error parsing ADT-A43 message",hl7e);
		}
	}
	
	private String getNewPatientICN(Document doc) 
	throws MPIException, MPICommitErrorException 
	{
		return getValue(doc, NEW_ICN_EXPR_STR, "TO ICN Number");
	}
	
	private String getNewPatientSSN(Document doc) 
	throws MPIException, MPICommitErrorException 
	{
		// Passed as notRequired, so unlike the ADT-A24 handler both SSNs here are looked up as
		// optional.
		return getValue(doc, NEW_SSN_EXPR_STR, "TO SSN", notRequired);
	}
	
	private String getNewPatientDOB(Document doc) 
	throws MPIException, MPICommitErrorException 
	{
		return getValue(doc, NEW_DOB_EXPR_STR, "TO Date of Birth");
	}

	private String getNewPatientDFN(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, NEW_DFN_EXPR_STR, "TO DFN");
	}
	
	private String getNewStationNo(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, NEW_STATION_EXPR_STR, "TO Station Number");
	}
	
	private String getOldPatientICN(Document doc) 
	throws MPIException, MPICommitErrorException 
	{
		return getValue(doc, OLD_ICN_EXPR_STR, "FROM ICN Number");
	}
	
	private String getOldPatientSSN(Document doc) 
	throws MPIException, MPICommitErrorException 
	{
		return getValue(doc, OLD_SSN_EXPR_STR, "FROM SSN", notRequired);
	}
	
	private String getOldPatientDFN(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, OLD_DFN_EXPR_STR, "FROM DFN");
	}
	
	private String getOldStationNo(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, OLD_STATION_EXPR_STR, "FROM Station Number");
	}
}
