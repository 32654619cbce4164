package gov.va.med.br.psd.objectMerge;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.RatedDisabilityDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.psd.psdInterface.common.PatientId;
import gov.va.med.br.psd.psdInterface.common.RatedDisability;
import gov.va.med.br.psd.psdInterface.common.RequestType;
import gov.va.med.br.psd.psdInterface.common.RequestedServices;
import gov.va.med.br.psd.psdInterface.delegate.PatientServiceRequest;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.impl.QueryPatientImpl;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.MaritalStatusUtil;
import gov.va.med.br.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Class will perform the patient service data merge. 
 * 
 */
public class PSDMerge {

	private static final Logger log = LogManager.getLogger(PSDMerge.class);
	private static final String CLASS_NAME       = "PSDMerge"; 

	private static final String PROXY_USER_NAME_PROPERTY = "ProxyUserName";

	/**
	 * <p>Retrieve demographic information from PSD and merge it with values from the
	 * specified PatientDTO object.</p>
	 * <p />
	 * <p>In order for the merge to be successful, the patient object must contain
	 * a valid ICN and the specified station number must match a station in PSD.</p>
	 * <p />
	 * <p>If the merge is successful, then a PatientDemographicsUpdateDTO object 
	 * will be created and values from the object will be merged into the 
	 * PatientDTO object that is passed into this method.</p>
	 * <p />
	 * 
	 * @param patient The PatientDTO object to update with PSD information.  Must 
	 * contain a valid ICN.
	 * @param currentUser The UserDTO for the user performing the merge.  Its current
	 * institution supplies the station number for patients without a patient key.
	 * @param convertedStationNumber The station number used for patients that already
	 * have a patient key.
	 * @param maritalStatusValidCodes An array of available marital status codes.  
	 * Merged patient objects require for marital status.
	 * @return The PatientDTO object described, with merged values from PSD.
	 * @throws PatientNotFoundInPsdException raised if the specified patient cannot be 
	 * found in PSD based on the station number and ICN provided in the parameters
	 */
	public PatientDTO updateDemographics(PatientDTO patient, 
			UserDTO currentUser,
			String convertedStationNumber,
			CodeDTO[] maritalStatusValidCodes) throws PatientNotFoundInPsdException {

		final String func = "PSDMerge.updateDemographics";

		log.debug(func + "(PatientDTO, UserDTO, CodeDTO[]) -> Called"); 
		
		PatientDemographicUpdateDTO demographicUpdate = null;

		// Get the proxy user name from the application properties
		String proxyUserName = ApplicationProperties.getProperty(PROXY_USER_NAME_PROPERTY);

		if (proxyUserName == null || "".equals(proxyUserName.trim())) {
			log.warn("PSDMerge.updateDemographics -> Proxy user name read from application.properties was null or empty");
		}

		String icn = patient.getICN();
		String stationNumber = "";
		
		if ( patient.getPatientKey() == 0 )
		{
			InstitutionDTO instDto = currentUser.getInstitutionCurrent();
			stationNumber = instDto.getStationNumber();
		}
		else 
		{
			stationNumber = convertedStationNumber;
		}
		
		PatientServiceRequest psdRequest = 
			createPsdRequest(patient.getICN(), stationNumber, proxyUserName);

		IPatientServiceTO psdDTO = null;
		try 
		{
			QueryPatientImpl psdDelegate = new QueryPatientImpl();
			log.debug(func + " -> Patient service delegate created");

			psdDTO = psdDelegate.retrievePatientData(psdRequest);
			log.debug(func + " -> Patient demographics retrieved from PSD");

			demographicUpdate = new PatientDemographicUpdateDTO(psdDTO);
		} 
		catch (PatientServiceException e)
		{
			log.error(func + 
					" -> Error trying to get patient demographic information for ICN " +
					"\"" + icn + "\": PatientServiceException",e);
			throw new PatientNotFoundInPsdException("Error getting patient demographics");
		} catch (Exception e)
		{
			log.error(func + 
					" -> Error trying to get patient demographic information for ICN " +
					"\"" + icn + "\": Other Exception",e);
			throw new PatientNotFoundInPsdException("Error getting patient demographics");			
		} catch (Throwable t)
		{
			log.error(func + 
					" -> Error trying to get patient demographic information for ICN " +
					"\"" + icn + "\": Other Throwable",t);
			throw new PatientNotFoundInPsdException("Error getting patient demographics");			
		}

		if (psdDTO == null) 
		{
			log.error (func + 
					" -> Patient Services returned a null object for " +
					"patient \"" + icn + "\" demographics results.");
			throw new PatientNotFoundInPsdException("Results from PSD are null.");
		}

		mergeDemographicInformation(patient, demographicUpdate, maritalStatusValidCodes);

		return patient;
	}

	/**
	 * <p>Update patient demographics for an entire array of patients and demographic updates</p>
	 * <p />
	 * <p>Compares local patient demographic information to externally-entered demographic 
	 * information and updates any discrepancies</p>
	 * <p />
	 * 
	 * @param patients The PatientDTO array being updated
	 * @param demographicUpdates The PatientDemographicUpdateDTO array from which
	 * the patients is being updated.  There must be at least as many of these objects
	 * as there are PatientDTOs in the patients parameter array.
	 * @return A PSDMergeResult instance which contains the PatientDTO objects that
	 * were merged and whether or not updates were necessary on their database information
	 */
	public PSDMergeResult updateDemographics(PatientDTO[] patients, 
			PatientDemographicUpdateDTO[] demographicUpdates,
			CodeDTO[] maritalStatusValidCodes) {
		final String func = "PSDMerge.updateDemographics";
		
		log.debug(func + "(PatientDTO[], PatientDemographicUpdateDTO[], CodeDTO[]) -> Called");

		PSDMergeResult mergeResult = new PSDMergeResult();

		for (int i = 0; i < demographicUpdates.length; i++) {
			if (i >= patients.length) {
				mergeResult.setPatientArrayShorterThanDemographicsArray();
				break;
			}

			if (demographicUpdates[i] != null) {
				if (patients[i] == null) {
					mergeResult.addNullPatientFound(demographicUpdates[i].getICN().trim());
				} else {
					boolean patientNeedsUpdate = mergeDemographicInformation(patients[i], 
							demographicUpdates[i], 
							maritalStatusValidCodes);
					mergeResult.addMergedPatient(patients[i], patientNeedsUpdate);
				}
			}
		}
		
		return mergeResult;
	}


	/**
	 * <p>Compares local patient demographic information to externally-entered demographic 
	 * information and updates any discrepancies</p>
	 * <p />
	 * 
	 * @param patientDTO The PatientDTO record being updated
	 * @param demographicUpdate The PatientDemographicUpdateDTO from which the patient is being 
	 * updated.
	 * @param maritalStatusValidCodes An array of marital status valid codes
	 * @return True if the local patient information was updated and the record
	 * needs to be written to the database.  False if there were no updates made
	 * to the local patient database record.
	 * 
	 */
	public boolean mergeDemographicInformation(PatientDTO patientDTO, 
			PatientDemographicUpdateDTO demographicUpdate,
			CodeDTO[] maritalStatusValidCodes) {
		final String func = "PSDMerge.mergeDemographicInformation";
		
		log.debug(func + " -> Called");

		if (log.isDebugEnabled()) {		
		}

		boolean patientNeedsUpdate = false;
		
		if (demographicUpdate == null) {
			log.error(func + " -> No demographic update specified, " +
					"unable to merge new demographic information");
			return false;
		}


		Date birthDate = demographicUpdate.getDateOfBirth();
		
		// NOTE: If birthdate is null from PSD, we want to be sure that we 
		// don't throw any exceptions in trying to get the
		// value from the demographic update object.
		if (birthDate != null && !demographicUpdate.getDateOfBirth().equals(patientDTO.getPatientInfo().getBirthDate())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setBirthDate(birthDate);
		}


		// Our local database stores the ssn without the dashes
		if (demographicUpdate.getSSN() != null && !"".equals(demographicUpdate.getSSN().trim()) &&
			(!patientDTO.getPatientInfo().getSocialSecurityNumberWithPrefixAndSuffix().equals(demographicUpdate.getSSN())))
		{
		    	patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setSocialSecurityNumber(Util.unformatSocialSecurityNumber(demographicUpdate.getSSN()));
		}
		
			
		boolean podDif = (patientDTO.getPatientInfo().getDateOfDeath() == null && demographicUpdate.getDateOfDeath() == null);
		
		
		
		if (podDif)
		{
		    podDif = false;
		}
		else
		{
		    podDif = (patientDTO.getPatientInfo().getDateOfDeath() == null && demographicUpdate.getDateOfDeath() != null) ||
			  (patientDTO.getPatientInfo().getDateOfDeath() != null && demographicUpdate.getDateOfDeath() == null) ||
			  (patientDTO.getPatientInfo().getDateOfDeath() != null && demographicUpdate.getDateOfDeath() != null &&
			 !patientDTO.getPatientInfo().getDateOfDeath().equals(demographicUpdate.getDateOfDeath()));
		}
		
		if (podDif)
		{
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setDateOfDeath(demographicUpdate.getDateOfDeath());
			log.debug(func + " -> set date of death to: " + patientDTO.getPatientInfo().getDateOfDeathString());
		}

		if (!patientDTO.getPatientInfo().getFirstName().equals(demographicUpdate.getFirstName().trim())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setFirstName(demographicUpdate.getFirstName().trim());
		}

		if (!patientDTO.getPatientInfo().getMiddleName().equals(demographicUpdate.getMiddleName().trim())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setMiddleName(demographicUpdate.getMiddleName().trim());
		}

		if (!patientDTO.getPatientInfo().getLastName().equals(demographicUpdate.getLastName().trim())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setLastName(demographicUpdate.getLastName().trim());
		}

		if (!patientDTO.getPatientInfo().getPrefix().equals(demographicUpdate.getNamePrefix().trim())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setPrefix(demographicUpdate.getNamePrefix().trim());
		}

		if (!patientDTO.getPatientInfo().getSuffix().equals(demographicUpdate.getNameSuffix().trim())) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setSuffix(demographicUpdate.getNameSuffix().trim());
		}

		String genderString = demographicUpdate.getGender();
		
		if ( (genderString != null) && (genderString.length() > 0) )
		{		
			if (patientDTO.getPatientInfo().getGender() != genderString.charAt(0)) {
				patientNeedsUpdate = true;
				patientDTO.getPatientInfo().setGender(genderString.charAt(0));
			}
		}
		
		if (!patientDTO.getPatientInfo().getRace().equals(demographicUpdate.getRace(0))) {
			patientNeedsUpdate = true;
			patientDTO.getPatientInfo().setRace(demographicUpdate.getRace(0));
		}

		String securityLevel = demographicUpdate.getSecurityLevel();
		
		log.debug(func + " -> security level = " + securityLevel);
		if ( ( ((securityLevel).toUpperCase(Locale.ENGLISH).startsWith("SENSITIVE")) && ((patientDTO.getSensitive() == 'N') || (patientDTO.getSensitive() == '\u0000')) ) ||
			( (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("SENSITIVE") == false) && (patientDTO.getSensitive() == 'Y') ) )
		{
			patientNeedsUpdate = true;

			if (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("SENSITIVE")) {
				log.debug(func + " -> setting security level to sensitive");
				patientDTO.setSensitive('Y');
			} else
			{
				patientDTO.setSensitive('N');
			}
		}
		
		if ( ( ((securityLevel).toUpperCase(Locale.ENGLISH).startsWith("RESTRICTED")) && (patientDTO.getRestricted() == 'N') ) ||
			( (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("RESTRICTED") == false) && (patientDTO.getRestricted() == 'Y') ) )
		{
			patientNeedsUpdate = true;

			if (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("RESTRICTED")) {
				log.debug(func + " -> setting security level to restricted");
			    	patientDTO.setRestricted('Y');
			} else
			{
				patientDTO.setRestricted('N');
			}
		}

		int mainAddressIndex = demographicUpdate.getMainAddressIndex();

		if (mainAddressIndex != -1) {
			// Search for a phone number to use.  Start with the main phone number,
			// then fall back to the residence phone number
			if (demographicUpdate.getPhoneNumber(mainAddressIndex) != null && !"".equals(demographicUpdate.getPhoneNumber(mainAddressIndex)))
			{
				if (!patientDTO.getPatientInfo().getPhoneResidence().equals(demographicUpdate.getPhoneNumber(mainAddressIndex))) {
					log.debug("Updating residence phone number with demographics phone number");
					patientNeedsUpdate = true;
					patientDTO.getPatientInfo().setPhoneResidence(demographicUpdate.getPhoneNumber(mainAddressIndex));
				}					
			} else if (demographicUpdate.getResidencePhoneNumber(mainAddressIndex) != null && !"".equals(demographicUpdate.getResidencePhoneNumber(mainAddressIndex))) {
				if (!patientDTO.getPatientInfo().getPhoneResidence().equals(demographicUpdate.getResidencePhoneNumber(mainAddressIndex))) {
					log.debug("Updating residence phone number with demographics residence phone number");
					patientNeedsUpdate = true;
					patientDTO.getPatientInfo().setPhoneResidence(demographicUpdate.getResidencePhoneNumber(mainAddressIndex));
				}	
			}
			
			if (!Util.isEmpty(demographicUpdate.getWorkPhoneNumber(mainAddressIndex))){
				if (
						( (patientDTO.getPatientInfo().getPhoneOffice() == null) && (demographicUpdate.getWorkPhoneNumber(mainAddressIndex) != null) )
						||
						( (patientDTO.getPatientInfo().getPhoneOffice() != null) && (demographicUpdate.getWorkPhoneNumber(mainAddressIndex) == null) )
						||
						( (patientDTO.getPatientInfo().getPhoneOffice() != null) && (demographicUpdate.getWorkPhoneNumber(mainAddressIndex) != null) 
								&& !(patientDTO.getPatientInfo().getPhoneOffice().equals(demographicUpdate.getWorkPhoneNumber(mainAddressIndex)))
						)){
					patientNeedsUpdate = true;
					patientDTO.getPatientInfo().setPhoneOffice(demographicUpdate.getWorkPhoneNumber(mainAddressIndex));
				}	
			}
			if (!patientDTO.getMailingAddress().getAddress().getAddressLine1().equals(demographicUpdate.getAddrLine1(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setAddressLine1(demographicUpdate.getAddrLine1(mainAddressIndex).trim());
			}

			if (!patientDTO.getMailingAddress().getAddress().getAddressLine2().equals(demographicUpdate.getAddrLine2(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setAddressLine2(demographicUpdate.getAddrLine2(mainAddressIndex).trim());
			}

			if (!patientDTO.getMailingAddress().getAddress().getAddressLine3().equals(demographicUpdate.getAddrLine3(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setAddressLine3(demographicUpdate.getAddrLine3(mainAddressIndex).trim());
			}

			if (!patientDTO.getMailingAddress().getAddress().getCity().equals(demographicUpdate.getCity(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setCity(demographicUpdate.getCity(mainAddressIndex).trim());
			}

			if (!patientDTO.getMailingAddress().getAddress().getCounty().equals(demographicUpdate.getCounty(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setCounty(demographicUpdate.getCounty(mainAddressIndex).trim());
			}

			if (!patientDTO.getMailingAddress().getAddress().getState().equals(demographicUpdate.getState(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setState(demographicUpdate.getState(mainAddressIndex).trim());
			}
			
			if (!patientDTO.getMailingAddress().getAddress().getZip().equals(demographicUpdate.getZipCode(mainAddressIndex).trim())) {
				patientNeedsUpdate = true;
				patientDTO.getMailingAddress().getAddress().setZip(demographicUpdate.getZipCode(mainAddressIndex).trim());
			}	
		}

		if ( patientDTO.getServiceConnectedYN() != Util.getYesNoChar(demographicUpdate.isServiceConnected()) )
		{
			patientNeedsUpdate = true;
			
			patientDTO.setServiceConnectedYN(Util.getYesNoChar(demographicUpdate.isServiceConnected()));
		}
		if ( patientDTO.getServiceConnectedPercent() != demographicUpdate.getServiceConnectedPercentage() )
		{
			patientNeedsUpdate = true;
			
			patientDTO.setServiceConnectedPercent(demographicUpdate.getServiceConnectedPercentage());
		}
		
		if ( (demographicUpdate.getPrimaryEligibilityCode() != null) &&
			!(demographicUpdate.getPrimaryEligibilityCode().trim().equals(patientDTO.getEligibilityType())) )
		{
			patientNeedsUpdate = true;
			patientDTO.setEligibilityType(demographicUpdate.getPrimaryEligibilityCode().trim());
		}
		
		if (!patientDTO.getPeriodOfService().equals(demographicUpdate.getPeriodOfService().trim())) {
			patientNeedsUpdate = true;
			patientDTO.setPeriodOfService(demographicUpdate.getPeriodOfService().trim());
		}

		String maritalStatusCode = MaritalStatusUtil.getMaritalStatusCode(demographicUpdate.getMaritalStatus());
		for (int i = 0; i < maritalStatusValidCodes.length; i ++) {
			if (maritalStatusValidCodes[i].getCode().trim().equals(maritalStatusCode.trim())) {
				if (!patientDTO.getMaritalStatus().equals(maritalStatusValidCodes[i]))
				{
					log.debug(func + " -> Updating marital status code: " + maritalStatusValidCodes[i]);
					patientNeedsUpdate = true;
					patientDTO.setMaritalStatus(maritalStatusValidCodes[i]);
					break;
				}
			}
		}
		
		if (!patientDTO.getPriorityLevel().equals(demographicUpdate.getEnrollmentPriority().trim())) {
			patientNeedsUpdate = true;
			patientDTO.setPriorityLevel(demographicUpdate.getEnrollmentPriority().trim());
			log.debug(func + " -> setPriorityLevel = " + demographicUpdate.getEnrollmentPriority().trim());
		}
		
		if (!patientDTO.getDefaultClaimNumber().equals(demographicUpdate.getClaimNumber().trim())) {
			patientNeedsUpdate = true;
			patientDTO.setDefaultClaimNumber(demographicUpdate.getClaimNumber().trim());
		}
		
		boolean agentOrange = patientDTO.getExposureToAgentOrange();
		
		if (!agentOrange == Util.ynToBool(demographicUpdate.getAgentOrangeExposure()))
		{
			patientNeedsUpdate = true;
		    
			patientDTO.setExposureToAgentOrange(Util.ynToBool(demographicUpdate.getAgentOrangeExposure()));
		}
		
		boolean exposedRadiation = patientDTO.getExposureToRadiation();
		
		if (!exposedRadiation == Util.ynToBool(demographicUpdate.getIonizingRadiationExposure()))
		{
			patientNeedsUpdate = true;
			
			patientDTO.setExposureToRadiation(Util.ynToBool(demographicUpdate.getIonizingRadiationExposure()));
			
		}
		
		boolean ecExposure = patientDTO.getExposureToEnvironmentalContaminants();
		
		if (!ecExposure == Util.ynToBool(demographicUpdate.getEnvContaminantExposure()))
		{
			patientNeedsUpdate = true;
			
			patientDTO.setExposureToEnvironmentalContaminants(Util.ynToBool(demographicUpdate.getEnvContaminantExposure()));
			
		}
		
		char isVeteran = patientDTO.getVeteranYN();
		char isVeteran2 = 'U';
		boolean isVet = demographicUpdate.isVeteran(); 
		
		if ( isVet )
		{
			isVeteran2 = 'Y';
		}
		else
		{
			isVeteran2 = 'N';
		}
		
		if ( isVeteran != isVeteran2 ) {
			patientNeedsUpdate = true;
			patientDTO.setVeteranYN(isVeteran2);
			
		}
		
		List ratedDisabilities = demographicUpdate.getRatedDisabilities();
		Iterator disabilityIter = ratedDisabilities.iterator();
		ArrayList ratedDisabilityList = new ArrayList();
		while (disabilityIter.hasNext()) {
			RatedDisability rd = (RatedDisability) disabilityIter.next();

			RatedDisabilityDTO ratedDisabilityDTO = new RatedDisabilityDTO(rd.getConnected(), rd.getDisability(), rd.getPercent());

			ratedDisabilityList.add(ratedDisabilityDTO);
		}

		patientDTO.setRatedDisabilities((RatedDisabilityDTO[]) ratedDisabilityList.toArray(new RatedDisabilityDTO[ratedDisabilityList.size()]));

		// Add the DFN if it isn't set already (new patient)
		if (patientDTO.getPatientKey() == 0) {
			patientDTO.setVistaPatientID(demographicUpdate.getDFN());
		}
		
		return patientNeedsUpdate;
	}

	/**
	 * Creates a PSD request using the specified data
	 * 
	 * @param icn The ICN of the patient to get PSD information for
	 * @param stationNumber The station number against which to validate the user
	 * @param proxyUserName The proxy user name to use to log into PSD
	 * @return A PatientServiceRequest object with the parameters specified
	 */
	private PatientServiceRequest createPsdRequest(String icn, String stationNumber, String proxyUserName) {
		final String func = "PSDMerge.createPsdRequest";
		
		log.debug(func + " -> Called");

		PatientServiceRequest psdRequest = new PatientServiceRequest();

		psdRequest.setPatientIdentifier(new PatientId(icn));
		psdRequest.setRequestType(RequestType.RETRIEVE_PATIENT_DATA);
		psdRequest.setSecurityMethod("PROXY");
		psdRequest.setUserCredential(proxyUserName);
		psdRequest.setUserDivision(stationNumber);

		psdRequest.addRequestedService(RequestedServices.ADDRESS_DEMOGRAPHICS);
		psdRequest.addRequestedService(RequestedServices.PRIMARY_DEMOGRAPHICS);
		psdRequest.addRequestedService(RequestedServices.SECONDARY_DEMOGRAPHICS);
		psdRequest.addRequestedService(RequestedServices.TERTIARY_DEMOGRAPHICS);
		psdRequest.addRequestedService(RequestedServices.CONTACT_DEMOGRAPHICS);
		psdRequest.addRequestedService(RequestedServices.ENROLLMENT_ELIGIBILITY);
		
		if (log.isDebugEnabled()) {
		}
		return psdRequest;
	}
}
