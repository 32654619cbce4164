package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.Address;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;
import gov.va.med.br.psd.psdInterface.common.VistaDate;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Data object for the QueryIncompetenceInformation service.
 * Encapsulates very specific incompetence related data.
 */
public class QueryIncompetenceInformationDAO extends PatientServiceDAO
{
	private static final Logger _logger = Logger.getLogger(QueryIncompetenceInformationDAO.class);

	private boolean _ratedIncompetent = false;
	private VistaDate _dateRuledIncompetentVA = null;
	private VistaDate _dateRuledIncompetentCivil = null;
	private String _institutionVA = "";
	private String _institutionCivil = "";
	/**
	 * Created up front, so getAddressVA and getAddressCivil never return null, even when the parse
	 * stops early. The parse fills these objects in place.
	 */
	private Address _addressVA = new Address();
	private Address _addressCivil = new Address();

	/**
	 * Method used to parse the data from the patient xml document and
	 *     sets the values of the data variables listed above.
	 *
	 * @param patientXML the xml document containing the patient data.
	 * @param psto the IPatientServiceTO object for the request.
	 * @exception PatientServiceException when errors are encountered in parsing
	 *         the xml data.
	 */
	public void parseXMLDocument(Document patientXML, IPatientServiceTO psto)
		throws PatientServiceException
	{
		String dateIncompVA = "";
		String dateIncompCiv = "";
		String rated = "";

		NamedNodeMap attr = null;
		Node node = null;
		XPath xpath = null;

		try {
			// When errors are reported, nothing is parsed and every field keeps its initial value.
			if (hasErrors(psto, patientXML)){
				return;
			}

			checkForIdentifierAndInstitution(psto, patientXML);

			// Only the first Incompetent DataSet is read. The attribute reads below need it to
			// exist.
			xpath = new DOMXPath("Patient/DataSet[@Name='Incompetent']");
			node = (Node)xpath.selectSingleNode(patientXML);

		} catch (JaxenException ex) {
			_logger.error("QueryIncompetenceInformationDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			_logger.error(sw.toString());
			throw new PatientServiceException("JaxenException caught in " +
				"QueryIncompetenceInformationDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (DOMException ex) {
			_logger.error("QueryIncompetenceInformationDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			_logger.error(sw.toString());
			throw new PatientServiceException("DOMException caught in " +
				"QueryIncompetenceInformationDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (FactoryConfigurationError ex) {
			_logger.error("QueryIncompetenceInformationDAO.parseXMLDocument: " + ex.getMessage());
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			_logger.error(sw.toString());
			throw new PatientServiceException("FactoryConfigurationException caught in " +
				"QueryIncompetenceInformationDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (Exception ex) {
			_logger.error("QueryIncompetenceInformationDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			_logger.error(sw.toString());
			throw new PatientServiceException("General Exception caught in " +
				"QueryIncompetenceInformationDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		}

		// Each attribute read here must be present. getNamedItem returns null for an absent one,
		// and the chained call then throws outside the try block.
		attr = node.getAttributes();
		// Lowercased here, so only the lowercase spellings in the test below can match.
		rated = attr.getNamedItem("RatedIncompetent").getNodeValue().toLowerCase(Locale.ENGLISH);

		// Attributes ending in V feed the VA date, institution and address. Those ending in C feed
		// the civil ones.
		dateIncompVA = attr.getNamedItem("DateRuledIncompetentV").getNodeValue();
		_institutionVA = attr.getNamedItem("InstitutionV").getNodeValue();
		_addressVA.setContactName(attr.getNamedItem("GuardianV").getNodeValue());
		_addressVA.setRelationshipToPatient(attr.getNamedItem("RelationshipToPatientV").getNodeValue());
		_addressVA.setAddrLine1(attr.getNamedItem("Street1V").getNodeValue());
		_addressVA.setAddrLine2(attr.getNamedItem("Street2V").getNodeValue());
		_addressVA.setCity(attr.getNamedItem("CityV").getNodeValue());
		_addressVA.setState(attr.getNamedItem("StateV").getNodeValue());
		_addressVA.setZipCode(attr.getNamedItem("ZipV").getNodeValue());
		_addressVA.setPhoneNumber(attr.getNamedItem("PhoneNumberV").getNodeValue());

		dateIncompCiv = attr.getNamedItem("DateRuledIncompetentC").getNodeValue();
		_institutionCivil = attr.getNamedItem("InstitutionC").getNodeValue();
		_addressCivil.setContactName(attr.getNamedItem("GuardianC").getNodeValue());
		_addressCivil.setRelationshipToPatient(attr.getNamedItem("RelationshipToPatientC").getNodeValue());
		_addressCivil.setAddrLine1(attr.getNamedItem("Street1C").getNodeValue());
		_addressCivil.setAddrLine2(attr.getNamedItem("Street2C").getNodeValue());
		_addressCivil.setCity(attr.getNamedItem("CityC").getNodeValue());
		_addressCivil.setState(attr.getNamedItem("StateC").getNodeValue());
		_addressCivil.setZipCode(attr.getNamedItem("ZipC").getNodeValue());
		_addressCivil.setPhoneNumber(attr.getNamedItem("PhoneNumberC").getNodeValue());

		if (!rated.equals("")){
			// Accepted values after lowercasing are yes, true and y. Unlike the enrollment flags,
			// "1" is not accepted and leaves the flag false.
			if (rated.equals("yes") || rated.equals("YES") || rated.equals("true") || rated.equals("TRUE") || rated.equals("y") || rated.equals("Y")){
				_ratedIncompetent = true;
			}
		}
		// An empty date leaves the field null, so the date getters can return null.
		if (!dateIncompVA.equals("")){
			_dateRuledIncompetentVA = new VistaDate(dateIncompVA);
		}
		if (!dateIncompCiv.equals("")){
			_dateRuledIncompetentCivil = new VistaDate(dateIncompCiv);
		}
	}

	/**
	 * Get the boolean representation of the RatedIncompetent value parsed from the XML.
	 *
	 * @return boolean representation of the RatedIncompetent value parsed from the XML.
	 */
	public boolean isRatedIncompetent(){
		return _ratedIncompetent;
	}
	/**
	 * Get the string representation of the Institution value parsed from the XML.
	 *   InstitutionV value.
	 *
	 * @return String representation of the InstitutionV value parsed from the XML.
	 */
	public String getInstitutionVA(){
		return StringAndListTools.getNonNullString(_institutionVA);
	}
	/**
	 * Get the string representation of the Institution value parsed from the XML.
	 *   InstitutionC value.
	 *
	 * @return String representation of the InstitutionC value parsed from the XML.
	 */
	public String getInstitutionCivil(){
		return StringAndListTools.getNonNullString(_institutionCivil);
	}
	/**
	 * Get the VistaDate representation of the DateRuledIncompetent value
	 *   parsed from the XML.
	 *   DateRuledIncompetentV value.
	 *
	 * @return VistaDate representation of the DateRuledIncompetentV value parsed from the XML.
	 */
	public VistaDate getDateRuledIncompetentVA(){
		// Null when DateRuledIncompetentV was empty or the parse stopped early.
		return _dateRuledIncompetentVA;
	}
	/**
	 * Get the VistaDate representation of the DateRuledIncompetent value
	 *   parsed from the XML.
	 *   DateRuledIncompetentC value.
	 *
	 * @return VistaDate representation of the DateRuledIncompetentC value parsed from the XML.
	 */
	public VistaDate getDateRuledIncompetentCivil(){
		return _dateRuledIncompetentCivil;
	}
	/**
	 * Get the Address object populated from the contactName,
	 *   relationshipToPatient, addrLine1, addrLine2, city, state,
	 *   zipCode and phoneNumber values parsed from the XML.
	 *
	 * @return Address object populated from the contactName,
	 *   relationshipToPatient, addrLine1, addrLine2, city, state,
	 *   zipCode and phoneNumber values parsed from the XML.
	 */
	public Address getAddressVA(){
		// The same Address instance filled by the parse is returned, not a copy.
		return _addressVA;
	}
	/**
	 * Get the Address object populated from the contactName,
	 *   relationshipToPatient, addrLine1, addrLine2, city, state,
	 *   zipCode and phoneNumber values parsed from the XML.
	 *
	 * @return Address object populated from the contactName,
	 *   relationshipToPatient, addrLine1, addrLine2, city, state,
	 *   zipCode and phoneNumber values parsed from the XML.
	 */
	public Address getAddressCivil(){
		return _addressCivil;
	}
}
