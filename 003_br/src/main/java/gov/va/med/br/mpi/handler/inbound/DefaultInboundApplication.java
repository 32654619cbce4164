package gov.va.med.br.mpi.handler.inbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import gov.va.med.br.mpi.exception.MPICommitErrorException;
import gov.va.med.br.mpi.exception.MPICommitRejectException;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.util.Util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Base of the inbound MPI applications (registered on InboundHandler). By default a message is
 * answered with an application accept (AA). Subclasses read the message's values with getValue
 * from its HAPI XML encoding (DefaultXMLParser.encodeDocument).
 */
public class DefaultInboundApplication
{
	/**
	 * The paths name the groups as an older HAPI did; HAPI 2.x names them as the right-hand side,
	 * and encodes the two PIDs of an ADT^A24 as two PID elements.
	 */
	private static final String[][] GROUP_NAMES = {
		{ "ADT_A43.PIDPD1MRG", "ADT_A43.PATIENT" },
		{ "RSP_K22.PIDPD1QRI", "RSP_K22.QUERY_RESPONSE" },
		{ "/ADT_A24/PID2/", "/ADT_A24/PID[2]/" } };

	public DefaultInboundApplication()
	{
	}

	public Message processMessage(Message message)
			throws MPIException, MPICommitRejectException, MPICommitErrorException
	{
		return createApplicationACK(message, null);
	}

	/**
	 * @param errorText null for an accept (AA), else the text of an error (AE)
	 */
	public Message createApplicationACK(Message message, String errorText) throws MPIException
	{
		try
		{
			MSH msh = (MSH) message.get("MSH");
			return errorText == null ? Util.createApplicationACK(msh) : Util.createApplicationErrorACK(msh, errorText);
		}
		catch (HL7Exception e)
		{
			throw new MPIException(e);
		}
	}

	protected Message createApplicationACK(MSH msh) throws MPIException
	{
		return Util.createApplicationACK(msh);
	}

	/**
	 * A required value.
	 */
	protected String getValue(Document doc, String xpath, String label)
			throws MPIException, MPICommitErrorException
	{
		return getValue(doc, xpath, label, true);
	}

	/**
	 * Reads the text of the first node the path selects. HAPI puts every element in the namespace
	 * urn:hl7-org:v2xml, while the paths have no prefix, so they are evaluated on the document
	 * read again without namespaces.
	 *
	 * @return the value, "" when there is none
	 * @throws MPICommitErrorException when a required value is missing
	 */
	protected String getValue(Document doc, String xpath, String label, boolean required)
			throws MPIException, MPICommitErrorException
	{
		String value;
		try
		{
			String path = xpath;
			for (String[] name : GROUP_NAMES)
				path = path.replace(name[0], name[1]);
			Document plain = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Util.getXmlText(doc))));
			value = XPathFactory.newInstance().newXPath().evaluate(path, plain);
		}
		catch (Exception e)
		{
			throw new MPIException("Unable to read the " + label, e);
		}
		if (required && value.isEmpty())
			throw new MPICommitErrorException("Missing " + label);
		return value;
	}
}
