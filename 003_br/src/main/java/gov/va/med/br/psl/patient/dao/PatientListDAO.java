/*
 * Fetches a patient list as an XML string from the VistA link manager, parses it with SAX, and
 * returns a value object holding the patients and errors that the handler gathered. Link,
 * parser-setup, I/O and SAX failures are each rethrown as PLDAOException carrying only the
 * original message. The handler serves as both the parser's content handler and the source of
 * results, so its lists are read only after parsing ends.
 */
package gov.va.med.br.psl.patient.dao;

import gov.va.med.br.psl.patient.exception.PLDAOException;
import gov.va.med.br.psl.patient.exception.PLVistALinkException;
import gov.va.med.br.psl.patient.transfer.PatientListVO;
import gov.va.med.br.psl.vista.PLVistaLinkMgr;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PatientListDAO
{
	private static Logger _logger = LogManager.getLogger(PatientListDAO.class);

	public PatientListDAO()
	{
	}

	//Calls patient list and transforms XMLString to a PatientListVO
	public PatientListVO getPatientList(String searchType, String searchValue, String filterType, String filterValue, Date startDate, Date endDate, 
											String securityType, String userCredential, String ldapServiceName, String distinguishedName, String genericId, 
											String userDivision, String siteOfInterest, String mScreen, String maxPatients, String guid )
													throws PLDAOException
	{
		ArrayList list = new ArrayList();
		PatientListVO patientListVO = new PatientListVO();
		XMLReader xmlReader = null;
		String xml = null;
		try
		{
			xml = PLVistaLinkMgr.getPatientListXML(searchType,  searchValue,  filterType,  filterValue,  startDate,  endDate, 
					securityType, userCredential, ldapServiceName, distinguishedName, genericId, userDivision,
					siteOfInterest, mScreen, maxPatients, guid);
		}
		catch (PLVistALinkException e)
		{
			 // The link failure's message is kept, but the original exception object is not passed
			 // on.
			 throw new PLDAOException(e.getMessage());
		}
		Reader reader = new StringReader(xml);

		DefaultHandler handler = new PatientListHandler();

		SAXParserFactory spfactory;
		try
		{
			spfactory = SAXParserFactory.newInstance();
			// These features are set on the factory before newSAXParser, so the reader created
			// from it has them all.
			spfactory.setValidating(true);
			//to avoid XXE & XEE
			spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// With this feature, any document that holds a DOCTYPE declaration is rejected with a
			// SAXException, which the catch below turns into a PLDAOException.
			spfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser saxParser = spfactory.newSAXParser();
			xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(handler);
			InputSource source = new InputSource(reader);
			xmlReader.parse(source);
			
		}
		catch (ParserConfigurationException e)
		{
			// Only the parser-configuration case is logged before rethrowing.
			_logger.error("PatientListDAO: Parsing error of PatientList");
			throw new PLDAOException(e.getMessage());
		}
		catch (IOException e)
		{
			throw new PLDAOException(e.getMessage());
		}
		catch (SAXException e)
		{
			throw new PLDAOException(e.getMessage());
		}
		// The handler fills its lists while parse runs, so they are complete here only because
		// parse returned without throwing.
		list = ((PatientListHandler) handler).getPatientList();
		patientListVO.setPatients(list);
		ArrayList errors = ((PatientListHandler) handler).getErrorList();
		patientListVO.setErrors(errors);
		return patientListVO;
	}

	
}
