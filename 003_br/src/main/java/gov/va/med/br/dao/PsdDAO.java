/*
 * Fetches patient demographic and ADT data from the patient service delegate for lists of ICNs and
 * wraps each returned transfer object in a PatientDemographicUpdateDTO. Both public methods first
 * resolve the institution key through InstitutionDAO to get a station number. They then build a
 * PROXY request that carries the proxy user name and asks for seven services.
 * getDemographicUpdates sends one request per ICN and reuses a single request object, while
 * getBatchDemographicUpdates reads a batch size from ApplicationProperties, splits the ICNs with
 * getPatientIcnSubArray and sends each chunk through runDemographicUpdateQuery. Delegate failures
 * are logged and rethrown as DAORetrievalException, and the class keeps no state beyond its logger
 * and log prefix.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.psd.psdInterface.common.PatientId;
import gov.va.med.br.psd.psdInterface.common.RequestType;
import gov.va.med.br.psd.psdInterface.common.RequestedServices;
import gov.va.med.br.psd.psdInterface.delegate.PatientServiceRequest;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.impl.QueryPatientImpl;
import gov.va.med.br.psd.psdInterface.transfer.IADTTO;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;
import gov.va.med.br.util.ApplicationProperties;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A PSD DAO
 */
public class PsdDAO {
	/**
	 * Prefix put in front of each log message so the class and method can be told apart in the
	 * log.
	 */
	private static final String CLASS_NAME = "PsdDAO";

	/**
	 * Logger
	 */
	private static final Logger log = LogManager.getLogger(PsdDAO.class);

	/**
	 * Constructor
	 */
	public PsdDAO() {
		super();
	}

	/**
	 * Gets the updates for the list of patient IDs provided.
	 * 
	 * @param patientIcnList
	 * @param institutionKey
	 * @param proxyUserName
	 * @return
	 * @throws DAORetrievalException
	 */
	public static PatientDemographicUpdateDTO[] getDemographicUpdates(String[] patientIcnList, long institutionKey, String proxyUserName) throws DAORetrievalException {
		String func = "PsdDAO.getDemographicUpdates";
		// Collects one DTO per ICN, in the same order as the input array.
		ArrayList psdUpdates = new ArrayList();
		InstitutionDTO institutionDTO = null;

		// Look up the institution information passed in
		try {

			// A failed lookup is wrapped with the key in the message and the original exception
			// kept as the cause, so nothing is queried when the institution cannot be resolved.
			institutionDTO = InstitutionDAO.getInstitutionByKey(String.valueOf(institutionKey));

		} catch (Exception e) {

			throw new DAORetrievalException("Unable to get institution information for the institution: \"" + institutionKey + "\"", e);

		}

		log.debug(CLASS_NAME + ".getDemographicUpdates -> Got information for institution: " + institutionDTO.getId());

		// Create the necessary objects
		QueryPatientImpl psdDelegate = new QueryPatientImpl();

		// The request is built once and reused for every ICN; only the patient identifier is
		// replaced inside the loop, so the services and credentials set here apply to every call.
		PatientServiceRequest patientServiceReq = new PatientServiceRequest();
		patientServiceReq.setRequestType(RequestType.RETRIEVE_PATIENT_DATA);
		// The proxy user name is sent as the credential, and the institution's station number is
		// sent as the user division.
		patientServiceReq.setSecurityMethod("PROXY");
		patientServiceReq.setUserCredential(proxyUserName);
		patientServiceReq.setUserDivision(institutionDTO.getStationNumber());

		// Set up the service request
		patientServiceReq.addRequestedService(RequestedServices.ADDRESS_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.PRIMARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.SECONDARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.TERTIARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.CONTACT_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.ENROLLMENT_ELIGIBILITY);
		patientServiceReq.addRequestedService(RequestedServices.ADT);

		// The guard skips walking the whole ICN list when debug output is off.
		if (log.isDebugEnabled()) {
			log.debug("PsdDAO ICN numbers:");
			if (patientIcnList.length < 1) {
				log.debug(CLASS_NAME + ".getDemographicUpdates -> No ICNs in list");
			}
			for (int i = 0; i < patientIcnList.length; i++) {
				log.debug(CLASS_NAME + ".getDemographicUpdates -> ICN = " + patientIcnList[i]);
			}
		}

		// A failure on any ICN ends the whole method, and the updates already gathered for earlier
		// ICNs are thrown away. The catches run from most to least specific, so Errors are wrapped
		// as well. Each cause is logged with its stack trace, but only its message goes into the
		// DAORetrievalException. A null result from retrievePatientData makes getErrorMessage
		// throw NullPointerException, which the Exception branch wraps.
		try {

			// Look for updates for each patient ICN provided
			for (int i = 0; i < patientIcnList.length; i++) {

				// Build the patient identifier object
				PatientId patientId = new PatientId(patientIcnList[i]);

				// Assign the patient ID to the request
				patientServiceReq.setPatientIdentifier(patientId);

				// Make the service request to the PSD
				IPatientServiceTO psdDTO = psdDelegate.retrievePatientData(patientServiceReq);

				/* Log errors if applicable */
				String patientServiceError = psdDTO.getErrorMessage();
				// An error message is only logged; the record is still added below, so callers
				// also receive DTOs for patients whose lookup reported an error.
				if (patientServiceError != null && !"".equals(patientServiceError)) {
					log.error(CLASS_NAME + ".getDemographicUpdates -> Error message from PatientServicesTO[" + i + "]: " + patientServiceError);
				}

				// Add the new record to the list of updates
				psdUpdates.add(new PatientDemographicUpdateDTO(psdDTO));
			}
		} catch (PatientServiceException e) {
			log.error(CLASS_NAME + ".getDemographicUpdates -> Error trying to get patient demographic information: PatientServiceException", e);
			throw new DAORetrievalException("Error getting  patient demographics, PatientServiceException: " + e.getMessage());
		} catch (Exception e) {
			log.error(CLASS_NAME + ".getDemographicUpdates -> Error trying to get patient demographic information: Other Exception", e);
			throw new DAORetrievalException("Error getting  patient demographics, Exception: " + e.getMessage());
		} catch (Throwable t) {
			log.error(CLASS_NAME + ".getDemographicUpdates -> Error trying to get patient demographic information: Other Throwable", t);
			throw new DAORetrievalException("Error getting  patient demographics, Throwable: " + t.getMessage());
		}

		// Return the results
		log.debug(CLASS_NAME + ".getDemographicUpdates -> leaving method");
		// With no failure, the array has exactly one entry per input ICN; an empty ICN list gives
		// an empty array without calling the delegate.
		return (PatientDemographicUpdateDTO[]) psdUpdates.toArray(new PatientDemographicUpdateDTO[psdUpdates.size()]);
	}

	/**
	 * Gets the updates for the list of patient IDs provided
	 * 
	 * @param patientIcnList
	 * @param institutionKey
	 * @param proxyUserName
	 * @return
	 * @throws DAORetrievalException
	 */
	public static PatientDemographicUpdateDTO[] getBatchDemographicUpdates(
			String[] patientIcnList, long institutionKey, String proxyUserName)
			throws DAORetrievalException {
		String func = "PsdDAO.getBatchDemographicUpdates";
		ArrayList<Object> psdUpdates = new ArrayList<Object>();

		// Get the max number of ICNs per query
		String psdUpdateMaxBatchIcnString = ApplicationProperties
				.getProperty("PSDUpdateMaxBatchICNs");
		// The value -1 stays when the property is missing or not a number, because parseInt throws
		// NumberFormatException for null too. getPatientIcnSubArray then returns no chunks, so the
		// method makes no query and returns an empty array instead of failing.
		int maxBatchIcns = -1;

		try {
			maxBatchIcns = Integer.parseInt(psdUpdateMaxBatchIcnString);
		} catch (NumberFormatException e) {
			// The parse failure is only logged, and execution continues with the -1 default.
			log.error(CLASS_NAME
					+ ".getBatchDemographicUpdates -> Unable to parse PSDUpdateMaxBatchICNs, \""
					+ psdUpdateMaxBatchIcnString + "\" not a number.");
		}

		log.debug(CLASS_NAME
				+ ".getBatchDemographicUpdates -> Max number of ICNs per query: "
				+ maxBatchIcns);

		// Look up the institution information passed in
		InstitutionDTO institutionDTO = null;
		try {
			// Same institution lookup as getDemographicUpdates; only its station number is used
			// later, and it is passed to each chunk query.
			institutionDTO = InstitutionDAO.getInstitutionByKey(String
					.valueOf(institutionKey));
		} catch (Exception e) {
			throw new DAORetrievalException(
					"Unable to get institution information for the institution: \""
							+ institutionKey + "\"", e);
		}

		log.debug(CLASS_NAME
				+ ".getBatchDemographicUpdates -> Got information for institution: "
				+ institutionDTO.getId());

		if (log.isDebugEnabled()) {
			log.debug("PsdDAO ICN numbers:");
			if (patientIcnList.length < 1) {
				log.debug(CLASS_NAME
						+ ".getBatchDemographicUpdates -> No ICNs in list");
			}
			for (int i = 0; i < patientIcnList.length; i++) {
				log.debug(CLASS_NAME
						+ ".getBatchDemographicUpdates -> ICN = "
						+ patientIcnList[i]);
			}
		}

		// Split the list into smaller manageable lists
		String[][] icnSubLists = getPatientIcnSubArray(patientIcnList,
				maxBatchIcns);

		// Logs the ICNs again in chunk order, so the split can be compared with the original list.
		if (log.isDebugEnabled()) {
			log.debug(CLASS_NAME
					+ ".getBatchDemographicUpdates -> ICNs after splitting list:");
			for (int i = 0; i < icnSubLists.length; i++) {
				String[] currentIcnSubList = icnSubLists[i];
				for (int j = 0; j < currentIcnSubList.length; j++) {
					log.debug(CLASS_NAME
							+ ".getBatchDemographicUpdates -> ICN = "
							+ currentIcnSubList[j]);
				}
			}
		}

		// Run each of the smaller lists the PSD for demographic updates
		for (int i = 0; i < icnSubLists.length; i++) {
			// For example, 7 ICNs with a batch size of 3 arrive here as three chunks of 3, 3 and
			// 1, which means three delegate calls.
			String[] currentIcnSubList = icnSubLists[i];
			// Any DAORetrievalException from a chunk propagates at once, and the results of chunks
			// already processed are lost.
			PatientDemographicUpdateDTO[] updatesSubList = runDemographicUpdateQuery(
					currentIcnSubList, institutionDTO.getStationNumber(),
					proxyUserName);

			// Add the updates to our overall results
			for (int j = 0; j < updatesSubList.length; j++) {
				// Results are appended in chunk order, so the output follows the order of the
				// input ICNs as far as the delegate keeps order within each chunk.
				psdUpdates.add(updatesSubList[j]);
			}
		}

		// Return the results
		log.debug(CLASS_NAME
				+ ".getBatchDemographicUpdates -> leaving method");
		// The array length equals the total number of non-null results returned by all the sub-list
		// queries.
		return (PatientDemographicUpdateDTO[]) psdUpdates
				.toArray(new PatientDemographicUpdateDTO[psdUpdates.size()]);
	}

	/**
	 * Queries the PSD for demographic updates for the provided list of ICNs
	 * 
	 * @param partialPatientIcnList
	 * @param stationNumber
	 * @param proxyUserName
	 * @return
	 * @throws DAORetrievalException
	 */
	private static PatientDemographicUpdateDTO[] runDemographicUpdateQuery(
			String[] partialPatientIcnList, String stationNumber,
			String proxyUserName) throws DAORetrievalException {
		String func = "PsdDAO.runDemographicUpdateQuery";
		ArrayList results = new ArrayList();

		// A fresh request is built for each chunk, with the same security method and the same
		// seven services as the single-patient path. The ICNs are not set on the request but
		// passed separately to retrieveMultiplePatients.
		PatientServiceRequest patientServiceReq = new PatientServiceRequest();
		patientServiceReq.setRequestType(RequestType.RETRIEVE_PATIENT_DATA);
		patientServiceReq.setSecurityMethod("PROXY");
		patientServiceReq.setUserCredential(proxyUserName);
		patientServiceReq.setUserDivision(stationNumber);

		// Set up the service request
		patientServiceReq.addRequestedService(RequestedServices.ADDRESS_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.PRIMARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.SECONDARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.TERTIARY_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.CONTACT_DEMOGRAPHICS);
		patientServiceReq.addRequestedService(RequestedServices.ENROLLMENT_ELIGIBILITY);
		patientServiceReq.addRequestedService(RequestedServices.ADT);

		// Starts as an empty array, but it is either replaced by the delegate result or an
		// exception is thrown before it is read.
		IPatientServiceTO[] psdQueryResults = new IPatientServiceTO[0];
		try {

			// Create the necessary objects
			QueryPatientImpl psdDelegate = new QueryPatientImpl();

			if (log.isDebugEnabled()) {
				log.debug(CLASS_NAME
						+ ".runDemographicUpdateQuery -> About to lookup demographics for the following ICNs:");
				for (int i = 0; i < partialPatientIcnList.length; i++) {
					log.debug(CLASS_NAME
							+ ".runDemographicUpdateQuery -> ICN = "
							+ partialPatientIcnList[i]);
				}
			}

			// Make the service request to the PSD
			psdQueryResults = psdDelegate.retrieveMultiplePatients(
					patientServiceReq, partialPatientIcnList);

		} catch (PatientServiceException e) {
			// As in getDemographicUpdates, the cause is logged in full while the rethrown
			// exception keeps only its message.
			log.error(CLASS_NAME
					+ ".runDemographicUpdateQuery -> Error trying to get bulk patient demographic information: PatientServiceException",
					e);
			throw new DAORetrievalException(
					"Error getting bulk patient demographics, PatientServiceException: "
							+ e.getMessage());
		} catch (Exception e) {
			log.error(CLASS_NAME
					+ ".runDemographicUpdateQuery -> Error trying to get bulk patient demographic information: Other Exception",
					e);
			throw new DAORetrievalException(
					"Error getting bulk patient demographics, Exception: "
							+ e.getMessage());
		} catch (Throwable t) {
			log.error(CLASS_NAME
					+ ".runDemographicUpdateQuery -> Error trying to get bulk patient demographic information: Other Throwable",
					t);
			throw new DAORetrievalException(
					"Error getting bulk patient demographics, Throwable: "
							+ t.getMessage());
		}

		// A null array from the delegate becomes a checked DAORetrievalException here, so the
		// loops below never dereference it; an empty array just yields an empty result.
		if (psdQueryResults == null) {
			throw new DAORetrievalException(
					"Error getting bulk patient demographics, result was null");
		}

		// Log the PSD results
		if (log.isDebugEnabled()) {
			log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Logging "
					+ psdQueryResults.length + " PSD ADT Query Results");

			for (int i = 0; i < psdQueryResults.length; i++) {

				log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Logging record " + i
						+ " of " + psdQueryResults.length);

				// Null entries are warned about and skipped in logging, just as the processing
				// loop skips them.
				if (psdQueryResults[i] == null) {

					log.warn(CLASS_NAME + ".runDemographicUpdateQuery -> PSD Query Result #" + i
							+ " is null");

				} else {

					// The identifier can be null, so its ICN is read only after a null check.
					log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient ICN: "
							+ (psdQueryResults[i].getIdentifier() == null ? "(unable to get ICN, getIdentifier returned a null)" : psdQueryResults[i].getIdentifier().getICN()));
					log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient Last Name: "
							+ psdQueryResults[i].getTertiaryDemographicsTO().getNameComponents()
									.getLastName());
					log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient First Name: "
							+ psdQueryResults[i].getTertiaryDemographicsTO().getNameComponents()
									.getFirstName());
					// The date of death is formatted only when both the primary demographics and
					// the date itself are present; otherwise a fixed message is logged.
					if (psdQueryResults[i].getPrimaryDemographicsTO() != null
							&& psdQueryResults[i].getPrimaryDemographicsTO().getDateOfDeath() != null) {
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient Date of Death: "
								+ psdQueryResults[i].getPrimaryDemographicsTO().getDateOfDeath()
										.toShortDateString());
					} else {
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient Date of Death is null");
					}

					// Get the ADT info and make sure it's not null
					IADTTO adtInfo = psdQueryResults[i].getADTTO();

					log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> ADT info from PSD Update:");
					log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> =========================");
					if(psdQueryResults[i].getIdentifier() == null){
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient ICN: " + "(unable to get ICN, getIdentifier returned a null)");
					}else{
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Patient ICN: "
							+ psdQueryResults[i].getIdentifier().getICN());
					}
					

					if (adtInfo == null) {
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> ADT information returned from PSD is null");
					} else {

						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Service: "
								+ adtInfo.getService());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Ward Location: "
								+ adtInfo.getWardLocation());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Room/Bed: "
								+ adtInfo.getRoomBed());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Treating Specialty: "
								+ adtInfo.getTreatingSpecialty());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Provider: "
								+ adtInfo.getProvider());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Attending Physician: "
								+ adtInfo.getAttendingPhysician());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Lodger Ward Location: "
								+ adtInfo.getLodgerWardLocation());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Current Movement: "
								+ adtInfo.getCurrentMovement());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Discharge Date: "
								+ adtInfo.getDischargeDate());
						log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Admission Date: "
								+ adtInfo.getCurrentAdmission());
					}
				}
			}
		}

		// One DTO is built for each non-null returned result, in the order the PSD returned them.
		log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> Processing "
				+ psdQueryResults.length + " PSD Query Results");

		// Process the PSD results
		for (int i = 0; i < psdQueryResults.length; i++) {

			// Null entries produce no DTO, so the result can be shorter than the chunk. For
			// example, results [A, null, B] give two DTOs, while the error log below still uses
			// the positions 0 and 2 from the delegate array.
			if (psdQueryResults[i] == null) {
				continue;
			}

			/* Log errors if applicable */
			String patientServiceError = psdQueryResults[i].getErrorMessage();
			// As in the single-patient path, an error message is only logged, and the record is
			// still turned into a DTO.
			if (patientServiceError != null
					&& !"".equals(patientServiceError)) {
				log.error(CLASS_NAME
						+ ".runDemographicUpdateQuery -> Error message from PatientServicesTO["
						+ i + "]: " + patientServiceError);
			}

			// Each DTO is built straight from its transfer object, and the order of the delegate
			// array is kept.
			results.add(new PatientDemographicUpdateDTO(psdQueryResults[i]));
		}

		log.debug(CLASS_NAME + ".runDemographicUpdateQuery -> PSD Query results processed");

		// Return the results
		return (PatientDemographicUpdateDTO[]) results
				.toArray(new PatientDemographicUpdateDTO[results.size()]);
	}

	/**
	 * Splits up the ICN list based on the number of ICNs passed in
	 * 
	 * @param wholeArray
	 * @param itemsPerSubArray
	 * @return
	 */
	private static String[][] getPatientIcnSubArray(String[] wholeArray,
			int itemsPerSubArray) {
		// A batch size of zero or less yields an empty outer array, not an exception, so the
		// caller then makes no queries at all.
		if (itemsPerSubArray < 1) {
			// Avoid divide by zero problems
			return new String[0][0];
		}

		// Determine how many subarrays there will be
		int wholeArrayLength = wholeArray.length;
		// Ceiling division: with 7 ICNs and a size of 3, 7 / 3 is 2 and the remainder 1 adds a
		// third chunk. An empty input gives zero chunks.
		int numberOfSubArrays = wholeArrayLength / itemsPerSubArray;
		if (wholeArrayLength % itemsPerSubArray != 0) {
			// Account for the last, smaller subarray
			numberOfSubArrays++;
		}

		String[][] results = new String[numberOfSubArrays][];

		for (int i = 0; i < numberOfSubArrays; i++) {
			int oneBasedSubArrayIndex = i + 1; // Convenience variable
			ArrayList<String> subArrayList = new ArrayList<String>();
			// This is the same as i * itemsPerSubArray; for the third chunk (i = 2, size 3) the
			// start index is 6.
			int startIndex = (oneBasedSubArrayIndex * itemsPerSubArray)
					- itemsPerSubArray;
			// The loop always runs itemsPerSubArray times, and the bounds check drops indexes past
			// the end. For 7 ICNs, the last chunk tries indexes 6, 7 and 8 and keeps only index 6.
			for (int j = 0; j < itemsPerSubArray; j++) {
				if (startIndex + j < wholeArrayLength) {
					// This check is for the last subarray, which probably
					// won't have the maximum number of items per array
					subArrayList.add(wholeArray[startIndex + j]);
				}
			}

			// Each chunk is copied into an array of its exact size, so with 7 ICNs and a size of 3
			// the lengths are 3, 3 and 1, and no entry is null.
			results[i] = (String[]) subArrayList.toArray(new String[subArrayList
					.size()]);
		}

		return results;
	}
}
