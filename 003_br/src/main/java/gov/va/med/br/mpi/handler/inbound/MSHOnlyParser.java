package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.v24.datatype.HD;
import ca.uhn.hl7v2.model.v24.datatype.MSG;
import ca.uhn.hl7v2.model.v24.datatype.PT;
import ca.uhn.hl7v2.model.v24.datatype.TS;
import ca.uhn.hl7v2.model.v24.datatype.VID;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.properties.MPILogger;

import java.util.regex.Pattern;

/**
 * 
 * A class for creating skeleton MSH segments that contain a subset of all the fields in an MSH segment, read directly
 * from the raw message text.
 */
public class MSHOnlyParser {
    private static final String			        CLASS_NAME	= "MSHOnlyParser";

    /**
     * Parse a message and create an MSH segment that contains the subset of all possible MSH segment fields that we care about
     * 
     * @pre Message that was received from wire
     * @post MSH segment that contains only a subset of MSH fields
     * @param message
     *            - the message to be inspected for an MSH segment
     * @return MSH - the skeletal MSH segment
     */
    public static MSH parseMsh(String message) {
	// Builds a version 2.4 MSH from the first segment only, reading each field by position. Any
	// missing required field or parse failure is logged and turns into a null return, so callers
	// must handle null. The message itself must not be null.
	final String func = CLASS_NAME + ".parseMsh";

	MSH msh = null;

	try {
	    // Get the lines of the message
	    String[] messageLines = message.split("\r");
	    // split never returns null, and an empty message yields a single empty line, so that case
	    // reaches the length check on the MSH line below and fails there.
	    if (messageLines == null || messageLines.length < 1) {
		MPILogger
			.getLogger()
			.error(
				func
					+ " -> Unable to get first line of message (the line that contains the MSH)");
		return null;
	    }

	    MPILogger.getLogger().debug("MSH Segment fields follow:");
	    for (int i = 0; i < messageLines.length; i++) {
		MPILogger.getLogger().debug(func + " -> Line" + (i + 1) + " of message: " + messageLines[i]);
	    }

	    // Get the MSH segment - it's the first line of the message
	    String mshMessageLine = messageLines[0];
	    MPILogger.getLogger().debug(func + " -> MSH Segment line of message: " + mshMessageLine);

	    // Get the field separator from the MSH
	    String fieldSeparator = "";
	    if (mshMessageLine == null || mshMessageLine.length() < 4) {
		MPILogger.getLogger().error(func + " -> Unable to get Field Separator from MSH segment");
		return null;
	    }
	    // MSH-1 is the character right after the segment name, e.g. "MSH|^~\&|..." gives "|".
	    fieldSeparator = "" + mshMessageLine.charAt(3);
	    MPILogger.getLogger().debug(func + " -> Field Separator: " + fieldSeparator);

	    // Quote the field separator when using it in regular expressions, so any separator
	    // character matches literally.
	    String fieldSeparatorRegex = Pattern.quote(fieldSeparator);

	    // Parse the MSH into fields
	    String[] mshFields = mshMessageLine.split(fieldSeparatorRegex);
	    // Because MSH-1 is the separator itself, mshFields[0] is "MSH", mshFields[1] is MSH-2 and
	    // mshFields[n] is MSH-(n+1). For example, "MSH|^~\&|APP|FAC" gives ["MSH", "^~\&", "APP",
	    // "FAC"], so index 2 is Sending Application (MSH-3). split drops trailing empty strings,
	    // so a segment ending in empty required fields counts as too short and is rejected.
	    MPILogger.getLogger().debug(func + " -> MSH Fields:");
	    if (mshFields != null) {
		for (int i = 0; i < mshFields.length; i++) {
		    MPILogger.getLogger().debug(func + " ->\t " + mshFields[i]);
		}
	    }
	    if (mshFields == null || mshFields.length < 1) {
		MPILogger.getLogger().error(func + " -> Unable to find any MSH segment fields");
		return null;
	    }
	    if (mshFields.length < 2) {
		MPILogger.getLogger().error(func + " -> No MSH segment Encoding Characters were found");
		return null;
	    }
	    // Parse the encoding characters
	    String componentSeparator = "";
	    String repetitionSeparator = "";
	    String escapeCharacter = "";
	    String subcomponentSeparator = "";
	    // Component and repetition separators are required. Escape and subcomponent characters are
	    // optional and stay "" when absent.
	    if (mshFields[1].length() < 1) {
		MPILogger.getLogger().error(func + " -> Unable to get Component Separator from MSH segment");
		return null;
	    }
	    componentSeparator = "" + mshFields[1].charAt(0);
	    if (mshFields[1].length() < 2) {
		MPILogger.getLogger().error(func + " -> Unable to get Repetition Separator from MSH segment");
		return null;
	    }
	    repetitionSeparator = "" + mshFields[1].charAt(1);
	    if (mshFields[1].length() >= 3) {
		escapeCharacter = "" + mshFields[1].charAt(2);
	    }
	    if (mshFields[1].length() >= 4) {
		subcomponentSeparator = "" + mshFields[1].charAt(3);
	    }
	    MPILogger.getLogger().debug(func + " -> Component Separator: " + componentSeparator);
	    MPILogger.getLogger().debug(func + " -> Repetition Separator: " + repetitionSeparator);
	    MPILogger.getLogger().debug(func + " -> Escape Character: " + escapeCharacter);
	    MPILogger.getLogger().debug(func + " -> Subcomponent Separator: " + subcomponentSeparator);

	    // Create a new MSH segment using a control MSH
	    // This gives us an MSH segment that contains the proper fields we
	    // are interested in
	    msh = (MSH) PipeParser.makeControlMSH("2.4", new DefaultModelClassFactory());

	    // Set the field separator and encoding characters on the MSH
	    msh.getFieldSeparator().setValue(fieldSeparator);
	    // The characters are written back in MSH-2 order, so the value can be two to four
	    // characters long.
	    msh.getEncodingCharacters().setValue(
		    componentSeparator + repetitionSeparator + escapeCharacter
			    + subcomponentSeparator);

	    // Parse the Sending Application field
	    if (mshFields.length < 3) {
		// Each required field below that is missing logs and returns null. Only Security (MSH-8),
		// Sequence Number (MSH-13) and Continuation Pointer (MSH-14) are set only when present.
		// Fields after MSH-17 are ignored.
		MPILogger.getLogger().error(
			func + " -> Unable to parse Sending Application from MSH segment");
		return null;
	    }
	    if (!populateHD(componentSeparator, msh.getSendingApplication(), mshFields[2],
		    "Sending Application")) {
		return null;
	    }

	    // Parse the Sending Facility field
	    if (mshFields.length < 4) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Sending Facility from MSH segment");
		return null;
	    }
	    if (!populateHD(componentSeparator, msh.getSendingFacility(), mshFields[3],
		    "Sending Facility")) {
		return null;
	    }

	    // Parse the Receiving Application field
	    if (mshFields.length < 5) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Receiving Application from MSH segment");
		return null;
	    }
	    if (!populateHD(componentSeparator, msh.getReceivingApplication(), mshFields[4],
		    "Receiving Application")) {
		return null;
	    }

	    // Parse the Receiving Facility field
	    if (mshFields.length < 6) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Receiving Facility from MSH segment");
		return null;
	    }
	    if (!populateHD(componentSeparator, msh.getReceivingFacility(), mshFields[5],
		    "Receiving Facility")) {
		return null;
	    }

	    // Parse the Date/Time of Message field
	    if (mshFields.length < 7) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Date/Time of Message from MSH segment");
		return null;
	    }
	    if (!populateTS(componentSeparator, msh.getDateTimeOfMessage(), mshFields[6],
		    "Date/Time of Message")) {
		return null;
	    }

	    // Parse the Security field
	    if (mshFields.length >= 8) {
		// Security is stored as the whole raw field, without splitting into components.
		msh.getSecurity().setValue(mshFields[7]);
	    }

	    // Parse the Message Type field
	    if (mshFields.length < 9) {
		MPILogger.getLogger().error(func + " -> Unable to parse Message Type from MSH segment");
		return null;
	    }
	    if (!populateMSG(componentSeparator, msh.getMessageType(), mshFields[8], "Message Type")) {
		return null;
	    }

	    // Parse the Message Control ID field
	    if (mshFields.length < 10) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Message Control ID from MSH segment");
		return null;
	    }
	    msh.getMessageControlID().setValue(mshFields[9]);

	    // Parse the Processing ID field
	    if (mshFields.length < 11) {
		MPILogger.getLogger()
			.error(func + " -> Unable to parse Processing ID from MSH segment");
		return null;
	    }
	    if (!populatePT(componentSeparator, msh.getProcessingID(), mshFields[10], "Processing ID")) {
		return null;
	    }

	    // Parse the Version ID field
	    if (mshFields.length < 12) {
		MPILogger.getLogger().error(func + " -> Unable to parse Version ID from MSH segment");
		return null;
	    }
	    if (!populateVID(componentSeparator, msh.getVersionID(), mshFields[11], "Version ID")) {
		return null;
	    }

	    // Parse the Sequence Number field
	    if (mshFields.length >= 13) {
		msh.getSequenceNumber().setValue(mshFields[12]);
	    }

	    // Parse the Continuation Pointer field
	    if (mshFields.length >= 14) {
		msh.getContinuationPointer().setValue(mshFields[13]);
	    }

	    // Parse the Accept Acknowledgement Type field
	    if (mshFields.length < 15) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Accept Acknowledgement Type from MSH segment");
		return null;
	    }
	    msh.getAcceptAcknowledgmentType().setValue(mshFields[14]);

	    // Parse the Application Acknowledgement Type field
	    if (mshFields.length < 16) {
		MPILogger.getLogger().error(
			func + " -> Unable to parse Application Acknowledgement Type from MSH segment");
		return null;
	    }
	    msh.getApplicationAcknowledgmentType().setValue(mshFields[15]);

	    // Parse the Country Code field
	    if (mshFields.length < 17) {
		MPILogger.getLogger().error(func + " -> Unable to parse Country Code from MSH segment");
		return null;
	    }
	    msh.getCountryCode().setValue(mshFields[16]);

	} catch (DataTypeException dte) {
	    MPILogger.getLogger().error("Data type error parsing MSH", dte);
	    return null;
	} catch (HL7Exception hl7e) {
	    MPILogger.getLogger().error("Error parsing MSH", hl7e);
	    return null;
	} catch (IllegalArgumentException iae) {
	    // Any IllegalArgumentException raised while parsing also ends here with a null return.
	    MPILogger.getLogger().error("Illegal Argument Exception parsing MSH", iae);
	    return null;
	}

	return msh;
    }

    /**
     * Splits on the component separator, quoted so it is matched literally. An empty field gives
     * one empty string and passes. A field made only of separators, e.g. "^^", gives an empty
     * array and fails. fieldName is used only in log text.
     */
    private static boolean populateHD(String componentSeparator, HD hd, String components,
	    String fieldName) throws DataTypeException {
	final String func = CLASS_NAME + ".populateHD";

	String[] componentArray = components.split(Pattern.quote(componentSeparator));
	if (componentArray.length < 1) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Namespace ID from MSH segment");
	    return false;
	}
	// For "APP^1.2.3^ISO", namespace is "APP", universal ID "1.2.3" and its type "ISO". Further
	// components are ignored.
	hd.getNamespaceID().setValue(componentArray[0]);
	if (componentArray.length >= 2) {
	    hd.getUniversalID().setValue(componentArray[1]);
	}
	if (componentArray.length >= 3) {
	    hd.getUniversalIDType().setValue(componentArray[2]);
	}

	return true;
    }

    private static boolean populateMSG(String componentSeparator, MSG msg, String components,
	    String fieldName) throws DataTypeException {
	final String func = CLASS_NAME + ".populateMSG";

	String[] componentArray = components.split(Pattern.quote(componentSeparator));
	if (componentArray.length < 1) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Message Type from MSH segment");
	    return false;
	}
	msg.getMessageType().setValue(componentArray[0]);
	// The trigger event is required, e.g. "ADT^A01" gives type ADT and event A01. Message
	// structure is the optional third component.
	if (componentArray.length < 2) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Trigger Event from MSH segment");
	    return false;
	}
	msg.getTriggerEvent().setValue(componentArray[1]);
	if (componentArray.length >= 3) {
	    msg.getMessageStructure().setValue(componentArray[2]);
	}

	return true;
    }

    private static boolean populatePT(String componentSeparator, PT pt, String components,
	    String fieldName) throws DataTypeException {
	final String func = CLASS_NAME + ".populatePT";

	String[] componentArray = components.split(Pattern.quote(componentSeparator));
	if (componentArray.length < 1) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Processing ID from MSH segment");
	    return false;
	}
	// The first component is the processing ID and the optional second is the processing mode.
	pt.getProcessingID().setValue(componentArray[0]);
	if (componentArray.length >= 2) {
	    pt.getProcessingMode().setValue(componentArray[1]);
	}

	return true;
    }

    private static boolean populateVID(String componentSeparator, VID vid, String components,
	    String fieldName) throws DataTypeException {
	final String func = CLASS_NAME + ".populateVID";

	String[] componentArray = components.split(Pattern.quote(componentSeparator));
	if (componentArray.length < 1) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Version ID from MSH segment");
	    return false;
	}
	// Only the first component is kept.
	vid.getVersionID().setValue(componentArray[0]);

	return true;
    }

    private static boolean populateTS(String componentSeparator, TS ts, String components,
	    String fieldName) throws DataTypeException {
	final String func = CLASS_NAME + ".populateTS";

	String[] componentArray = components.split(Pattern.quote(componentSeparator));
	if (componentArray.length < 1) {
	    MPILogger.getLogger().error(
		    func + " -> Unable to parse " + fieldName + " Time from MSH segment");
	    return false;
	}
	// The first component is the time and the optional second is the degree of precision.
	ts.getTimeOfAnEvent().setValue(componentArray[0]);
	if (componentArray.length >= 2) {
	    ts.getDegreeOfPrecision().setValue(componentArray[1]);
	}

	return true;
    }
}
