package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.PatientEligibility;
import gov.va.med.br.psd.psdInterface.common.RatedDisability;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;
import gov.va.med.br.psd.psdInterface.common.VistaDate;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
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
import org.w3c.dom.NodeList;

/**
 * Data object for the QueryEnrollmentEligibility service.
 * Encapsulates very specific patient eligibility related data.
 */
public class QueryEnrollmentEligibilityDAO extends PatientServiceDAO
{
	private static final Logger _logger = Logger.getLogger(QueryEnrollmentEligibilityDAO.class);

	/**
	 * Filled by parseXMLDocument and returned as the same instance by getPatientEligibilities, so
	 * callers see and can change this list. Rows are appended, never cleared, so a second parse on
	 * the same instance adds to the earlier rows.
	 */
	private List _eligibilities = new ArrayList();
	/**
	 * Filled and returned the same way as _eligibilities. Rows are appended, never cleared.
	 */
	private List _disabilities = new ArrayList();
	/**
	 * These defaults are what the getters return when parseXMLDocument stops early because
	 * hasErrors reports true.
	 */
	private String _enrollmentStatus = "";
	private String _enrollmentPriority = "";
	private String _enrollmentSubgroup = "";
	private String _currentMeansTestStatus = "";
	private VistaDate _ineligibleDate = null;
	private boolean _serviceConnected = false;
	private int _serviceConnectedPercentage = 0;
	private String _unemployable = "";
	private String _ineligibleReason = "";
	private String _claimNumber = "";
	private String _periodOfService = "";
	private String _primaryEligibilityCode = "";
	private String _eligibilityStatus = "";
	private String _typeOfPatient = "";
	private boolean _veteran = false;
	private VistaDate _enrollmentDate = null;
	private String _spinalCordInjuryStatus = "";
	private String _agentOrangeExposure = "";
	private String _ionizingRadiationExposure = "";
	private String _envContaminantExposure = "";
	private boolean _combatServiceIndicated = false;
	private String _militarySexualTrauma = "";
	private String _headNeckCancer = "";

	/**
	 * Method used to parse the data from the patient xml document and
	 *     sets the values of the data variables listed above.
	 *
	 * @param patientXML the xml document containing the patient data.
	 * @param psto the IPatientServiceTO object for the request.
	 * @throws PatientServiceException when errors are encountered in parsing
	 *         the xml data.
	 */
	public void parseXMLDocument(Document patientXML, IPatientServiceTO psto)
		throws PatientServiceException
	{
		if (_logger.isDebugEnabled()) {
			_logger.debug(" *** QueryEnrollmentEligibilityDAO.parseXMLDocument ***");
		}

		String svcConnPerc = "";
		String ineligDate = "";
		String eligibility = "";
		String disability = "";
		String longId = "";
		String shortId = "";
		String percent = "";
		String connected = "";
		String veteran = "";
		String servConn = "";
		String enrollDate = "";
		String combatSvcInd = "";
		RatedDisability disabilityObj = new RatedDisability();
		PatientEligibility eligibilityObj = new PatientEligibility();

		NamedNodeMap attr = null;
		Node node = null;
		XPath xpath = null;

		try {
			// When errors are reported, nothing is parsed and every field keeps its initial value.
			if (hasErrors(psto, patientXML)){
				return;
			}

			checkForIdentifierAndInstitution(psto, patientXML);

			// Only the first EnrollmentEligibility DataSet is read. The attribute reads below need
			// it to exist.
			xpath = new DOMXPath("Patient/DataSet[@Name='EnrollmentEligibility']");
			node = (Node)xpath.selectSingleNode(patientXML);

		} catch (JaxenException ex) {
			_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			_logger.error(sw.toString(), ex);
			throw new PatientServiceException("JaxenException caught in " +
				"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (DOMException ex) {
			_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			_logger.error(sw.toString());
			throw new PatientServiceException("DOMException caught in " +
				"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (FactoryConfigurationError ex) {
			_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			_logger.error(sw.toString());
			throw new PatientServiceException("FactoryConfigurationException caught in " +
				"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		} catch (Exception ex) {
			_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
			StringWriter sw = new StringWriter();
			_logger.error(sw.toString());
			throw new PatientServiceException("General Exception caught in " +
				"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
				ex.getMessage());
		}

		// Each attribute read here must be present. getNamedItem returns null for an absent one,
		// and the chained call then throws outside the try block.
		attr = node.getAttributes();
		_enrollmentStatus = attr.getNamedItem("EnrollmentStatus").getNodeValue();
		_enrollmentPriority = attr.getNamedItem("EnrollmentPriority").getNodeValue();
		_enrollmentSubgroup = attr.getNamedItem("EnrollmentSubgroup").getNodeValue();
		_currentMeansTestStatus = attr.getNamedItem("CurrentMeansTestStatus").getNodeValue();
		// Lowercased here, so only the lowercase spellings in the flag test below can match.
		servConn = attr.getNamedItem("ServiceConnected").getNodeValue().toLowerCase(Locale.ENGLISH);
		svcConnPerc = attr.getNamedItem("ServiceConnectedPercentage").getNodeValue();
		ineligDate = attr.getNamedItem("IneligibleDate").getNodeValue();
		_unemployable = attr.getNamedItem("Unemployable").getNodeValue();
		_ineligibleReason = attr.getNamedItem("IneligibleReason").getNodeValue();
		_claimNumber = attr.getNamedItem("ClaimNumber").getNodeValue();
		_periodOfService = attr.getNamedItem("PeriodOfService").getNodeValue();
		_primaryEligibilityCode = attr.getNamedItem("PrimaryEligibilityCode").getNodeValue();
		_eligibilityStatus = attr.getNamedItem("EligibilityStatus").getNodeValue();
		_typeOfPatient = attr.getNamedItem("Type").getNodeValue();
		veteran = attr.getNamedItem("Veteran").getNodeValue().toLowerCase(Locale.ENGLISH);
		enrollDate = attr.getNamedItem("EnrollmentDate").getNodeValue();
		_spinalCordInjuryStatus = attr.getNamedItem("SpinalCordInjuryStatus").getNodeValue();
		_militarySexualTrauma = attr.getNamedItem("MilitarySexualTrauma").getNodeValue();
		_headNeckCancer = attr.getNamedItem("HeadNeckCancer").getNodeValue();
		_agentOrangeExposure = attr.getNamedItem("AgentOrangeExposure").getNodeValue();
		_ionizingRadiationExposure = attr.getNamedItem("IonizingRadiationExposure").getNodeValue();
		_envContaminantExposure = attr.getNamedItem("EnvironmentalContaminantExposure").getNodeValue();
		// Uppercased here, so only the uppercase spellings in the flag test below can match.
		combatSvcInd = attr.getNamedItem("CombatServiceIndicated").getNodeValue().toUpperCase(Locale.ENGLISH);

		// The count comes from every PatientEligibility element in the whole document. The lookup
		// below only searches under the DataSet by Row number. Rows must be numbered 1 to n with
		// no gaps. For example, three elements with Row 1, 2 and 3 give three lookups; a missing
		// Row 2 makes node null.
		NodeList nl = patientXML.getElementsByTagName("PatientEligibility");
		// Starts at 1 to match the Row attribute values, not a zero-based index.
		for(int i = 1; i <= nl.getLength(); i++){
			try {
				xpath = new DOMXPath("Patient/DataSet[@Name='EnrollmentEligibility']/PatientEligibility[@Row='" + i + "']");
				node = (Node)xpath.selectSingleNode(patientXML);

			} catch (JaxenException ex) {
				_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
				StringWriter sw = new StringWriter();
				_logger.error(sw.toString());
				throw new PatientServiceException("JaxenException caught in " +
					"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
					ex.getMessage());
			}

			attr = node.getAttributes();
			eligibility = attr.getNamedItem("Eligibility").getNodeValue();
			longId = attr.getNamedItem("LongID").getNodeValue();
			shortId = attr.getNamedItem("ShortID").getNodeValue();

			// An empty attribute leaves the object's own default for that field instead of
			// overwriting it with "".
			if (!eligibility.equals("")){
				eligibilityObj.setEligibility(eligibility);
			}
			if (!longId.equals("")){
				eligibilityObj.setLongId(longId);
			}
			if (!shortId.equals("")){
				eligibilityObj.setShortId(shortId);
			}
			// A row is kept only when it carries a non-empty Eligibility. Rows with only IDs are
			// dropped.
			if (!eligibilityObj.getEligibility().equals("")) {
				_eligibilities.add(eligibilityObj);
			}
			// Renewed for every row, kept or not. Otherwise a dropped row's IDs would carry into
			// the next row, and kept rows would share one object.
			eligibilityObj = new PatientEligibility();
		}

		// Same counting rule as the PatientEligibility rows: Row values must run 1 to n under the
		// DataSet.
		nl = patientXML.getElementsByTagName("RatedDisability");
		for(int i = 1; i <= nl.getLength(); i++){
			try {
				xpath = new DOMXPath("Patient/DataSet[@Name='EnrollmentEligibility']/RatedDisability[@Row='" + i + "']");
				node = (Node)xpath.selectSingleNode(patientXML);

			} catch (JaxenException ex) {
				_logger.error("QueryEnrollmentEligibilityDAO.parseXMLDocument");
				StringWriter sw = new StringWriter();
				_logger.error(sw.toString());
				throw new PatientServiceException("JaxenException caught in " +
					"QueryEnrollmentEligibilityDAO.parseXMLDocument(...)  " +
					ex.getMessage());
			}

			attr = node.getAttributes();
			disability = attr.getNamedItem("Disability").getNodeValue();
			percent = attr.getNamedItem("Percent").getNodeValue();
			connected = attr.getNamedItem("Connected").getNodeValue();

			if (!disability.equals("")){
				disabilityObj.setDisability(disability);
			}
			if (!percent.equals("")){
				// A non-numeric Percent is not caught here. Its NumberFormatException leaves the
				// method, unlike ServiceConnectedPercentage below, which is only logged.
				disabilityObj.setPercent(Integer.parseInt(percent));
			}
			if (!connected.equals("")){
				disabilityObj.setConnected(connected);
			}
			// A row is kept only when it carries a non-empty Disability.
			if (!disabilityObj.getDisability().equals("")) {
				_disabilities.add(disabilityObj);
			}
			// Renewed for every row so a skipped row's values do not leak into the next one.
			disabilityObj = new RatedDisability();
		}

		// An empty date leaves the field null, so getIneligibleDate and getEnrollmentDate can
		// return null.
		if (!ineligDate.equals("")){
			_ineligibleDate = new VistaDate(ineligDate);
		}

		if (!enrollDate.equals("")){
			_enrollmentDate = new VistaDate(enrollDate);
		}
		// Accepted values after lowercasing are yes, true, y and 1. Anything else, such as "no" or
		// "N", leaves the flag false. The flags are only ever set to true, never reset.
		if (!veteran.equals("")){
			if (veteran.equals("yes") || veteran.equals("YES") || veteran.equals("true") || veteran.equals("TRUE") || veteran.equals("y") || veteran.equals("Y") || veteran.equals("1")){
				_veteran = true;
			}
		}
		if (!servConn.equals("")){
			if (servConn.equals("YES") || servConn.equals("yes") || servConn.equals("TRUE") || servConn.equals("true") || servConn.equals("Y") || servConn.equals("y") || servConn.equals("1")){
				_serviceConnected = true;
			}
		}
		if (!combatSvcInd.equals("")){
			if (combatSvcInd.equals("YES") || combatSvcInd.equals("yes") || combatSvcInd.equals("TRUE") || combatSvcInd.equals("true") || combatSvcInd.equals("Y") || combatSvcInd.equals("y") || combatSvcInd.equals("1")){
				_combatServiceIndicated = true;
			}
		}
		// A value that is not an integer is logged and the percentage stays at 0. An empty value
		// also leaves 0.
		if (!svcConnPerc.equals("")){
			try {
				_serviceConnectedPercentage = Integer.parseInt(svcConnPerc);
			} catch (NumberFormatException nfe1) {
				_logger.error("Could not parse svcConnPerc");
			}
		}
	}

	/**
	 * Method to retrieve the List of Patient Eligibilities parsed from the
	 *         XML string.
	 *
	 * @return List object of Patient Eligibilities
	 */
	public List getPatientEligibilities(){
		// The live list is returned, not a copy.
		return _eligibilities;
	}

	/**
	 * Method to retrieve the List of Rated Disabilities parsed from the
	 *         XML string.
	 *
	 * @return List object of Rated Disabilities
	 */
	public List getRatedDisabilities(){
		return _disabilities;
	}

	/**
	 * Get the string representation of the EnrollmentStatus parsed from the XML.
	 *
	 * @return String representation of the EnrollmentStatus parsed from the XML.
	 */
	public String getEnrollmentStatus(){
		return StringAndListTools.getNonNullString(_enrollmentStatus);
	}
	/**
	 * Get the string representation of the EnrollmentPriority parsed from the XML.
	 *
	 * @return String representation of the EnrollmentPriority parsed from the XML.
	 */
	public String getEnrollmentPriority(){
		return StringAndListTools.getNonNullString(_enrollmentPriority);
	}
	/**
	 * Get the string representation of the EnrollmentSubgroup parsed from the XML.
	 *
	 * @return String representation of the EnrollmentSubgroup parsed from the XML.
	 */
	public String getEnrollmentSubgroup(){
		return StringAndListTools.getNonNullString(_enrollmentSubgroup);
	}
	/**
	 * Get the string representation of the CurrentMeansTestStatus parsed from the XML.
	 *
	 * @return String representation of the CurrentMeansTestStatus parsed from the XML.
	 */
	public String getCurrentMeansTestStatus(){
		return StringAndListTools.getNonNullString(_currentMeansTestStatus);
	}
	/**
	 * Get the VistaDate representation of the IneligibleDate parsed from the XML.
	 *
	 * @return VistaDate representation of the IneligibleDate parsed from the XML.
	 */
	public VistaDate getIneligibleDate(){
		// Null when the IneligibleDate attribute was empty or the parse stopped early.
		return _ineligibleDate;
	}
	/**
	 * Get the boolean representation of the ServiceConnected parsed from the XML.
	 *
	 * @return boolean representation of the ServiceConnected parsed from the XML.
	 */
	public boolean isServiceConnected(){
		return _serviceConnected;
	}
	/**
	 * Get the int representation of the ServiceConnectedPercentage parsed from the XML.
	 *
	 * @return int representation of the ServiceConnectedPercentage parsed from the XML.
	 */
	public int getServiceConnectedPercentage(){
		return _serviceConnectedPercentage;
	}
	/**
	 * Get the string representation of the Unemployable parsed from the XML.
	 *
	 * @return String representation of the Unemployable parsed from the XML.
	 */
	public String getUnemployable(){
		return StringAndListTools.getNonNullString(_unemployable);
	}
	/**
	 * Get the string representation of the IneligibleReason parsed from the XML.
	 *
	 * @return String representation of the IneligibleReason parsed from the XML.
	 */
	public String getIneligibleReason(){
		return StringAndListTools.getNonNullString(_ineligibleReason);
	}
	/**
	 * Get the string representation of the ClaimNumber parsed from the XML.
	 *
	 * @return String representation of the ClaimNumber parsed from the XML.
	 */
	public String getClaimNumber(){
		return StringAndListTools.getNonNullString(_claimNumber);
	}
	/**
	 * Get the string representation of the PeriodOfService parsed from the XML.
	 *
	 * @return String representation of the PeriodOfService parsed from the XML.
	 */
	public String getPeriodOfService(){
		return StringAndListTools.getNonNullString(_periodOfService);
	}
	/**
	 * Get the string representation of the PrimaryEligibilityCode parsed from the XML.
	 *
	 * @return String representation of the PrimaryEligibilityCode parsed from the XML.
	 */
	public String getPrimaryEligibilityCode(){
		return StringAndListTools.getNonNullString(_primaryEligibilityCode);
	}
	/**
	 * Get the string representation of the EligibilityStatus parsed from the XML.
	 *
	 * @return String representation of the Eligibility Status parsed from the XML.
	 */
	public String getEligibilityStatus(){
		return StringAndListTools.getNonNullString(_eligibilityStatus);
	}
	/**
	 * Get the string representation of the Type parsed from the XML.
	 *
	 * @return String representation of the Type parsed from the XML.
	 */
	public String getTypeOfPatient(){
		return StringAndListTools.getNonNullString(_typeOfPatient);
	}
	/**
	 * Get the boolean representation of the Veteran parsed from the XML.
	 *
	 * @return boolean representation of the Veteran parsed from the XML.
	 */
	public boolean isVeteran(){
		return _veteran;
	}
	/**
	 * Get the VistaDate representation of the EnrollmentDate parsed from the XML.
	 *
	 * @return VistaDate representation of the EnrollmentDate parsed from the XML.
	 */
	public VistaDate getEnrollmentDate(){
		// Null when the EnrollmentDate attribute was empty or the parse stopped early.
		return _enrollmentDate;
	}
	/**
	 * Get the string representation of the SpinalCordInjuryStatus parsed from the XML.
	 *
	 * @return String representation of the SpinalCordInjuryStatus parsed from the XML.
	 */
	public String getSpinalCordInjuryStatus(){
		return StringAndListTools.getNonNullString(_spinalCordInjuryStatus);
	}
	/**
	 * Get the string representation of the AgentOrangeExposure parsed from the XML.
	 *
	 * @return String representation of the AgentOrangeExposure parsed from the XML.
	 */
	public String getAgentOrangeExposure(){
		return _agentOrangeExposure;
	}
	/**
	 * Get the string representation of the IonizingRadiationExposure parsed from the XML.
	 *
	 * @return String representation of the IonizingRadiationExposure parsed from the XML.
	 */
	public String getIonizingRadiationExposure(){
		return _ionizingRadiationExposure;
	}
	/**
	 * Get the string representation of the EnvContaminantExposure parsed from the XML.
	 *
	 * @return String representation of the EnvContaminantExposure parsed from the XML.
	 */
	public String getEnvContaminantExposure(){
		return _envContaminantExposure;
	}
	/**
	 * Get the boolean representation of the CombatServiceIndicated parsed from the XML.
	 *
	 * @return boolean representation of the CombatServiceIndicated parsed from the XML.
	 */
	public boolean isCombatServiceIndicated(){
		return _combatServiceIndicated;
	}
	/**
	 * Get the string representation of the MilitarySexualTrauma parsed from the XML.
	 *
	 * @return String representation of the MilitarySexualTrauma parsed from the XML.
	 */
	public String getMilitarySexualTrauma(){
		return StringAndListTools.getNonNullString(_militarySexualTrauma);
	}
	/**
	 * Get the string representation of the HeadNeckCancer parsed from the XML.
	 *
	 * @return String representation of the HeadNeckCancer parsed from the XML.
	 */
	public String getHeadNeckCancer(){
		return StringAndListTools.getNonNullString(_headNeckCancer);
	}
}
