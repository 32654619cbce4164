package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ADT_A24;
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
 * Handles the ADT-A24 Message from the Master Patient Index (MPI).  This message is sent out when
 * two facility patient record were once thought to be one individual but in fact two individual 
 * patients or vice-versa. Once the patient record is unlinked, the record may then be processed 
 * like a normal patient admission, or in the case of combining two (incorrectly) seperate patient 
 * records, the record is then linked together and handled like a record move.
 *
 */
public class ADT_A24_InboundApplication extends DefaultInboundApplication
{

	/** the xpath expression string for newPatientIcn*/
	private static final String NEW_ICN_EXPR_STR = "/ADT_A24/PID/PID.3[CX.5='NI']/CX.1";

	/** the xpath expression string for newPatientDFN*/
	private static final String NEW_DFN_EXPR_STR = "/ADT_A24/PID/PID.3[CX.5='PI']/CX.1";
	
	/** the xpath expression string for newPatientStationNo*/
	private static final String NEW_STATION_EXPR_STR = "/ADT_A24/PID/PID.3[CX.5='PI']/CX.6/HD.2";
	
	/** the xpath expression string for newPatientSSN*/
	private static final String NEW_SSN_EXPR_STR = "/ADT_A24/PID/PID.3[CX.5='SS']/CX.1";

	/** the xpath expression string for newPatientDOB*/
	private static final String NEW_DOB_EXPR_STR = "/ADT_A24/PID/PID.7/TS.1";

	/** the xpath expression string for oldPatientICN*/
	private static final String OLD_ICN_EXPR_STR = "/ADT_A24/PID2/PID.3[CX.5='NI']/CX.1";

	/** the xpath expression string for oldPatientDFN*/
	private static final String OLD_DFN_EXPR_STR = "/ADT_A24/PID2/PID.3[CX.5='PI']/CX.1";

	/** the xpath expression string for oldPatientStationNo*/
	private static final String OLD_STATION_EXPR_STR = "/ADT_A24/PID2/PID.3[CX.5='PI']/CX.6/HD.2";
	
	/** the xpath expression string for oldPatientSSN*/
	private static final String OLD_SSN_EXPR_STR = "/ADT_A24/PID2/PID.3[CX.5='SS']/CX.1";

	/** the xpath expression string for oldPatientDOB*/
	private static final String OLD_DOB_EXPR_STR = "/ADT_A24/PID2/PID.7/TS.1";

	/**
	 * This method processes an inbound ADT^A24^ADT_A24 message.
	 *
	 * @param message The ADT message.
	 *
	 * @return Message The application ACK response.
	 *
	 * @throws MPIException Exception encountered within MPI.
	 * @throws MPICommitRejectException Exception indicating a commitReject condition.
	 * @throws MPICommitErrorException Exception indicating a commitError condition.
	 */
	@Override
	public Message processMessage(Message message) 
	throws MPIException, MPICommitRejectException, MPICommitErrorException
	{
		ADT_A24 adt_a24 = null;
		Document doc = null;
		String strMsg = null;
		Date newPatientDOB = null, oldPatientDOB = null;
		DefaultXMLParser xmlParser = null;

		try
		{
			// Only ADT^A24 is registered to this handler; a message of another structure fails
			// this cast with ClassCastException, which none of the catches below handle.
			adt_a24 = (ADT_A24)message;	

			String messageType = adt_a24.getMSH().getMessageType()
										.getMessageType().getValue();
			String triggerEvent = adt_a24.getMSH().getMessageType()
										.getTriggerEvent().getValue();

			// If the message does not pass the basic reject rules
			// then forward the CommitReject complaint to appropriate
			// handling forums.
			Util.validateMessageRejectRules(adt_a24.getMSH());

			// Logged as, for example, "ADT_A24 [12345] Received".
			String messageInfo = messageType + "_" + triggerEvent + " [" + 
				adt_a24.getMSH().getMessageControlID().getValue() + "] Received";
			MPILogger.getLogger().info(messageInfo);

			// Because we lose endcoding during our call to parse, 
			// use xpath expressions which require only the getValue()
			// call on the node pointer to retrieve data. 
			xmlParser = new DefaultXMLParser();

			// The xpath getters below query this DOM tree, while strMsg carries the same message
			// as XML text for the delegate.
			doc = xmlParser.encodeDocument(adt_a24);

			// Save off the encoded message for later use and formatting
			strMsg = xmlParser.encode(message);

			// Only the first eight digits are read, so a TS.1 of 19650312083000 gives 12 March
			// 1965. An empty or non-numeric value throws ParseException.
			DateFormat myDateFormat = new SimpleDateFormat("yyyyMMdd");

			newPatientDOB = myDateFormat.parse(StringUtils.left(getNewPatientDOB(doc), 8));
			// Both birth dates are parsed, so an unparsable old DOB fails the whole message,
			// unlike ADT-A43, which reads no birth date for the old patient.
			oldPatientDOB = myDateFormat.parse(StringUtils.left(getOldPatientDOB(doc), 8));

			// Process Delegate records to the MPI.
			MPIDelegate delegate = MPIManager.getDelegate();

			// The new patient comes from the first PID segment and the old one from PID2; each
			// lookup picks the PID.3 repetition whose CX.5 type code is NI, PI or SS.
			MPIPatientIdentifier newLinkPatientId = 
				delegate.createPatientIdentifier(getNewPatientICN(doc), getNewPatientDFN(doc), getNewStationNo(doc), newPatientDOB, getNewPatientSSN(doc));
			MPIPatientIdentifier oldLinkPatientId = 
				delegate.createPatientIdentifier(getOldPatientICN(doc), getOldPatientDFN(doc), getOldStationNo(doc), oldPatientDOB, getOldPatientSSN(doc));
				
			try
			{
				// The argument order is old, then new, matching the MPIDelegate signature.
				delegate.processLink(oldLinkPatientId, newLinkPatientId, strMsg);
			}
			catch(Exception mpie)
			{
				// Catches every exception, runtime ones included, so an AuditTrailException or
				// DAOException from the delegate reaches the caller only as the cause of an
				// MPIException.
				throw new MPIException("Unable to process link business rules", mpie);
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
			// An HL7Exception from field access, XML encoding or the MSH lookup for the ACK ends
			// here as a commit error, not an MPIException.
			throw new MPICommitErrorException("Error parsing ADT-A24 message",hl7e);
		}
	}
	
	/**
	 * These getters differ only in xpath and label; all ten use the three-argument getValue, so
	 * unlike ADT-A43 no SSN is passed as optional.
	 */
	private String getNewPatientICN(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, NEW_ICN_EXPR_STR, "TO ICN Number");
	}
	
	private String getNewPatientSSN(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, NEW_SSN_EXPR_STR, "TO SSN");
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
		return getValue(doc, OLD_SSN_EXPR_STR, "FROM SSN");
	}
	
	private String getOldPatientDOB(Document doc) 
	throws MPIException, MPICommitErrorException
	{
		return getValue(doc, OLD_DOB_EXPR_STR, "FROM Date of Birth");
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
