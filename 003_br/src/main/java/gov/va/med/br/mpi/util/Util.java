/*
 * Provides shared HL7 helpers that check an incoming MSH against the configured version and
 * processing mode, render a DOM document as XML text, turn a stack trace into a string, make
 * control IDs and build acknowledgment replies. Every reply factory follows one pattern. It takes
 * a fresh ID from getControlId and fills the sending application and facility HD composites from
 * MPIProperties. It copies the field separator and encoding characters from the incoming MSH, then
 * hands everything to ACKBuilder or ADR_A19_ErrorRejectBuilder with an HL7 acknowledgment code.
 * Any exception inside a factory, including one from a null MSH, is rethrown wrapped in
 * MPIException.
 */
package gov.va.med.br.mpi.util;

import ca.uhn.hl7v2.model.v24.datatype.HD;
import ca.uhn.hl7v2.model.v24.message.ACK;
import ca.uhn.hl7v2.model.v24.message.ADR_A19;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.outbound.ACKBuilder;
import gov.va.med.br.mpi.handler.outbound.ADR_A19_ErrorRejectBuilder;
import gov.va.med.br.mpi.properties.MPIProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class Util
{
	private static final Logger log = LogManager.getLogger(Util.class);
	
	/**
	 * A missing or empty LISTENER_MESSAGE_VERSION or LISTENER_PROCESSING_MODE is a setup failure
	 * and raises MPIException, while a message that fails a check raises MPICommitRejectException,
	 * so callers can tell a bad setup from a bad message. The version is checked before the
	 * processing id, so a message wrong in both reports only the version.
	 */
	public static void validateMessageRejectRules(MSH msh) throws MPIException, MPICommitRejectException
	{
		// validate HL7 rules
		String versionId = msh.getVersionID().getVersionID().getValue();
		String processingId = msh.getProcessingID().getProcessingID().getValue();

		// get message version property
		String acceptableMessageVersion = MPIProperties.getProperty("LISTENER_MESSAGE_VERSION");

		if(acceptableMessageVersion != null && !"".equals(acceptableMessageVersion))
		{
			String processingMode = MPIProperties.getProperty("LISTENER_PROCESSING_MODE");
			
			if(processingMode != null && !"".equals(processingMode))
			{

				// if version id isn't acceptable
				if(versionId == null || !versionId.equalsIgnoreCase(acceptableMessageVersion))
				{
					// A null version id is rejected, and case is ignored, so a configured 2.4
					// accepts 2.4 but rejects 2.3.
					throw new MPICommitRejectException("Invalid HL7 version id");			
				}			
				
				// if processing id isn't acceptable
				if(! ("D".equalsIgnoreCase(processingId) ||
					  (processingId != null && processingId.equalsIgnoreCase(processingMode))))
				{				
					// Processing id D passes under any configured mode; any other id must equal
					// the mode, ignoring case. With mode P, the ids P, p and D pass, while T and a
					// null id are rejected.
					throw new MPICommitRejectException("Invalid HL7 processing id");	
				}	
			}
			else
			{
				throw new MPIException("Unable to read LISTENER_PROCESSING_MODE from properties file");
			}
		}
		else
		{
			throw new MPIException("Unable to read LISTENER_MESSAGE_VERSION from properties file");
		}
	}

	/**
	 * A null document yields an empty string without touching any factory. Every other failure
	 * becomes MPIException.
	 */
	public static String getXmlText(Document doc) throws MPIException
	{
		if(doc == null)
		{
			return "";
		}
		try
		{
			StringWriter stWrite = new StringWriter();
		    DOMSource source = new DOMSource(doc);

			// The factory is configured before newTransformer is called, so the transformer it
			// creates carries these settings.
			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
			transFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			
			// With no stylesheet given, newTransformer returns an identity transform, so the DOM
			// is written out unchanged as XML text.
			Transformer transformer = transFactory.newTransformer();
			transformer.transform(source, new StreamResult(stWrite));		
			return stWrite.toString();
		}
		catch(Exception e)
		{
			throw new MPIException("Unable to get message XML text", e);
		}
	}	
	
	/**
	 * Logs only the localized message at error level and returns the full stack trace, printed
	 * through a PrintWriter into a StringWriter. If closing the writers fails, that failure is
	 * logged and the trace is still returned.
	 */
	public static String exceptionTraceToString(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		log.error(e.getLocalizedMessage());
		e.printStackTrace(pw);
		// Flushing before reading the StringWriter makes sure any trace text still buffered in the
		// PrintWriter is included.
		pw.flush();
		String result = null;
		if (sw != null)
		{
			result = sw.toString();
		}

		try
		{
			if (pw != null)
			{
				pw.close();
			}
			if (sw != null)
			{
				sw.close();
			}

		}
		catch (IOException ioe)
		{
			log.log(Level.ERROR, "Couldn't close stream: " + ioe.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Returns a random number from 0 to 9,999,999 followed by the date as yyyyMMdd and the
	 * unpadded milliseconds of the current second, giving 10 to 18 characters. For example, random
	 * 4821 with an 8-digit date and 57 ms gives 4 + 8 + 2 = 14 characters. Each call makes its own
	 * SecureRandom and formatter, so calls share no state.
	 */
	public static String getControlId()
	{
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddS");
		SecureRandom rand = new SecureRandom();
		int random = rand.nextInt(10000000);
		return random + sdf.format(date);
	}
	
	/**
	 * Application error reply: passes HL7 code AE with the caller's text and acknowledgment types
	 * AL and NE; createErrorApplicationACK builds the same reply.
	 */
	public static ACK createApplicationErrorACK(MSH incomingMessageMsh, String errorMessage)
		throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			// The separators come from the incoming MSH, so the reply is encoded with the same
			// delimiters the sender used.
			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AE", 
					errorMessage);
		}
		catch(Exception e)
		{
			// This also catches the NullPointerException raised when the incoming MSH is null,
			// because its separators are read inside the try.
			throw new MPIException(e);	
		}
	}
	
	/**
	 * Application reject reply: passes HL7 code AR with the caller's text;
	 * createRejectApplicationACK builds an identical reply.
	 */
	public static ACK createApplicationRejectACK(MSH incomingMessageMsh, String rejectMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AR",
					rejectMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}	
	
	/**
	 * Positive application acknowledgment: passes HL7 code AA with empty text.
	 */
	public static ACK createApplicationACK(MSH incomingMessageMsh)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AA",
					"");
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}
	
	/**
	 * Builds the same AR reply as createApplicationRejectACK.
	 */
	public static ACK createRejectApplicationACK(MSH incomingMessageMsh, String rejectMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AR",
					rejectMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}	
	
	/**
	 * Builds the same AE reply as createApplicationErrorACK.
	 */
	public static ACK createErrorApplicationACK(MSH incomingMessageMsh, String errorMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AE",
					errorMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}	

	/**
	 * Commit-level acknowledgment with HL7 code CA and empty text. Unlike the application replies,
	 * it passes NE for both acknowledgment-type arguments.
	 */
	public static ACK createAcceptACK(MSH incomingMessageMsh)
		throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"NE", 
					"NE",
					controlId,
					"CA",
					"");
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}


	/**
	 * Commit reject: passes HL7 code CR with the caller's text and NE for both acknowledgment
	 * types.
	 */
	public static ACK createRejectAcceptACK(MSH incomingMessageMsh, String rejectMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"NE", 
					"NE",
					controlId,
					"CR",
					rejectMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}

	
	/**
	 * Commit error: passes HL7 code CE with the caller's text and NE for both acknowledgment
	 * types.
	 */
	public static ACK createErrorAcceptACK(MSH incomingMessageMsh, String errorMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ACKBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"NE", 
					"NE",
					controlId,
					"CE",
					errorMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}
	
	/**
	 * Uses the same AE code, AL and NE as createApplicationErrorACK, but goes through
	 * ADR_A19_ErrorRejectBuilder, so the reply is an ADR^A19 message rather than a plain ACK.
	 */
	public static ADR_A19 createADRApplicationErrorACK(MSH incomingMessageMsh, String errorMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ADR_A19_ErrorRejectBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AE", 
					errorMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}	
	
	/**
	 * ADR^A19 version of createApplicationRejectACK, using HL7 code AR with the caller's text.
	 */
	public static ADR_A19 createADRApplicationRejectACK(MSH incomingMessageMsh, String rejectMessage)
			throws MPIException
	{
		try
		{
			String controlId = getControlId();

			HD sendingApplication = new HD(null);
			HD sendingFacility = new HD(null);

			sendingApplication.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID"));
			sendingFacility.getNamespaceID().setValue(MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID"));
			sendingFacility.getUniversalID().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID"));		
			sendingFacility.getUniversalIDType().setValue(MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE"));

			return ADR_A19_ErrorRejectBuilder.build(
					incomingMessageMsh.getFieldSeparator().getValue(),
					incomingMessageMsh.getEncodingCharacters().getValue(), 
					incomingMessageMsh, 
					sendingApplication, 
					sendingFacility, 
					"AL",
					"NE",
					controlId,
					"AR", 
					rejectMessage);
		}
		catch(Exception e)
		{
			throw new MPIException(e);	
		}
	}	
}
