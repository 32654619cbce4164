/*
 * Handles HL7 link, move, response and query messages from MPI against the local patient store.
 * Each handler first writes the raw HL7 text to the audit trail. It then updates patient rows
 * through PatientDAO, and for responses also through MPIRegistrationDAO. Link and move handlers
 * email a notice, built by formatMergeMessage or formatSplitMessage, to the SMTP settings read
 * from application properties when the object is built. processQuery instead looks the patient up
 * by ICN and builds a PatientDemographicResponseDTO. Audit and DAO failures are logged and
 * rethrown as new exceptions that carry a fixed message.
 */
package gov.va.med.br.mpi;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.bo.AddressBO;
import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.MPIRegistrationDAO;
import gov.va.med.br.dao.PatientDAO;
import gov.va.med.br.dto.AddressDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientDemographicResponseAddressDTO;
import gov.va.med.br.dto.PatientDemographicResponseDTO;
import gov.va.med.br.dto.PatientIdentifierDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.mpi.delegate.MPIDelegate;
import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;
import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.EmailSender;
import gov.va.med.br.util.MaritalStatusUtil;
import gov.va.med.br.util.Util;

import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MPIDelegate implementation whose only state is the three email settings, fixed at construction
 * and shared by every handler that sends a notice.
 */
public class BRMPIDelegate implements MPIDelegate {
	private static final Logger log = LogManager.getLogger(BRMPIDelegate.class);

	private static final String CLASS_NAME = "BRMPIDelegate";
	private static final String ICN_MERGE_SUBJECT = "ICN Merge";
	private static final String ICN_SPLIT_SUBJECT = "ICN Split";
	private static final String ICN_MESSAGE_HEADER = "A message from MPI was recieved on ";
	private static final String ICN_MERGE_MESSAGE = "AN ICN merge request was received.";
	private static final String ICN_SPLIT_MESSAGE = "AN ICN split request was received.";
	
	/**
	 * SMTP host, recipient and sender for ICN change notices; the "" defaults are always replaced
	 * by the constructor with whatever ApplicationProperties returns for each key.
	 */
	private String smtpServer = "";
	private String toAddress = "";
	private String fromAddress = "";

	/**
	 * Loads the notification settings once, so a change to the properties after construction does
	 * not reach an existing instance.
	 */
	public BRMPIDelegate() {
		smtpServer = ApplicationProperties.getProperty("IcnChangeNotifySmtpServer");
		toAddress = ApplicationProperties.getProperty("IcnChangeNotifyToEmailAddress");
		fromAddress = ApplicationProperties.getProperty("IcnChangeNotifyFromEmailAddress");
	}

	/**
	 * The constructor MPIDelegateSingleton calls, with the MPI properties WEBLOGIC_URL,
	 * WEBLOGIC_FACTORY, MPI_EJB, WEBLOGIC_USERNAME and WEBLOGIC_PASSWORD; this delegate runs in the
	 * application and needs none of them.
	 */
	public BRMPIDelegate(String url, String factory, String ejb, String username, String password) {
		// Chaining to the no-argument constructor is what fills the email fields; the five
		// arguments are not stored or used.
		this();
	}

	@Override
	public boolean ping() {
		// Always reports the interface as available.
		return true;
	}
	

	/**
	 * Picks one of three cases by comparing old and new identifiers, DFN first and then ICN; every
	 * case audits and calls the same merge update, but only the first two send an email. Because
	 * equals is called on the old DFN and ICN, both must be non-null, and newPatientId must be
	 * non-null once the null check on oldPatientId passes.
	 */
	@Override
	public boolean processLink(
			MPIPatientIdentifier oldPatientId,
			MPIPatientIdentifier newPatientId, String hl7Message) throws AuditTrailException, DAOException {
		String func = CLASS_NAME + ".processLink";
		log.debug(CLASS_NAME + ".processLink -> entered");
		final String transactionType = "MPI_LINK_MESSAGE";
		// Returns false before anything is audited or updated, so a null old identifier leaves no
		// audit record.
		if(oldPatientId == null) {
			return false;
		} 
		log.debug(CLASS_NAME + ".processLink -> Old Patient ID:\n" + Util.toString(oldPatientId));
		log.debug(CLASS_NAME + ".processLink -> New Patient ID:\n" + Util.toString(newPatientId));
		log.debug(CLASS_NAME + ".processLink -> HL7 Message:\n" + Util.toString(hl7Message));
		boolean recordUpdated = false;
		// Different DFNs take this branch whatever the ICNs are. For example, old DFN "100" and
		// new DFN "200" lead to the "VistA system duplicate" email even when both ICNs match.
		if(!oldPatientId.getDfn().equals(newPatientId.getDfn())) {
			try {
				// The audit entry is written before the database update, so the HL7 text is
				// recorded even if the update later fails. An audit failure stops the method
				// before any data change or email.
				AuditTrail.logTransaction(AuditTransaction.builder()
						.withUserDTO(new UserDTO())
						.withDivision("").withStationNumber("")
						.withClinicName("").withTransType("MPI_LINK_MESSAGE")
						.withNumRecords(0).withRuntime(0L)
						.withSuccessful(true).withPatient("")
						.withText(hl7Message).build());
			} catch (AuditTrailException e1) {
				log.error("Unable to log to audit trail.");
				throw new AuditTrailException("Unable to log HL7 message to the Blind Rehabilitation system audit trail.");
			}
	
			log.debug(CLASS_NAME + ".processLink -> Recieved an HL7 Link Message for ICN = \"" + oldPatientId.getIcn() + "\", DFNs changed.");
			try {
				// Passes both full identifiers, and the DAO's boolean becomes this method's
				// result.
				recordUpdated = PatientDAO.updateIcnNumberOrMarkAsMerged(oldPatientId.getDfn(), oldPatientId.getStationNumber(), oldPatientId.getIcn(), newPatientId.getDfn(), newPatientId.getStationNumber(), newPatientId.getIcn());
			}
			catch(DAOException e) {
				log.error(CLASS_NAME + ".processLink -> Unable to set the ICN change notification type in the patient record");
				throw new DAOException("Unable to set the ICN change notification type in the Blind Rehabilitation system");
			}
			// Reached only after the update returned without a DAOException, so a failed update
			// never produces a notice.
			EmailSender.sendEmail(smtpServer, toAddress, fromAddress, ICN_MERGE_SUBJECT, 
					formatMergeMessage(ICN_MESSAGE_HEADER + "\nA message from MPI was received.\n" + ICN_MERGE_MESSAGE + "  There was a VistA system duplicate that got resolved.",
							oldPatientId, newPatientId) 
							);
		} else if (!oldPatientId.getIcn().equals(newPatientId.getIcn())){
			try {
				AuditTrail.logTransaction(AuditTransaction.builder()
						.withUserDTO(new UserDTO())
						.withDivision("").withStationNumber("")
						.withClinicName("").withTransType("MPI_LINK_MESSAGE")
						.withNumRecords(0).withRuntime(0L)
						.withSuccessful(true).withPatient("")
						.withText(hl7Message).build());
			} catch (AuditTrailException e) {
				log.error("Unable to log to audit trail.");
				throw new AuditTrailException("Unable to log the HL7 message to the Blind Rehabilitation system audit trail.");
			}
			
			log.debug(CLASS_NAME + ".processLink -> Recieved an HL7 Link Message for ICN = \"" + oldPatientId.getIcn() + "\", DFNs did not change, but ICNs did.");
			try {
				recordUpdated = PatientDAO.updateIcnNumberOrMarkAsMerged(oldPatientId.getDfn(), oldPatientId.getStationNumber(), oldPatientId.getIcn(), newPatientId.getDfn(), newPatientId.getStationNumber(), newPatientId.getIcn());
			}
			catch(DAOException e) {
				log.error(CLASS_NAME + ".processLink -> Unable to set the ICN change notification type in the patient record");
				throw new DAOException("Unable to set the ICN change notification type in the Blind Rehabilitation system");
			}
			EmailSender.sendEmail(smtpServer, toAddress, fromAddress, ICN_MERGE_SUBJECT, 
					formatMergeMessage(ICN_MESSAGE_HEADER + "\nA message from MPI was received.\n" + ICN_MERGE_MESSAGE + "  There was an MPI system duplicate that got resolved.",
							oldPatientId, newPatientId) 
							);
		}  else {
			try {
				AuditTrail.logTransaction(AuditTransaction.builder()
						.withUserDTO(new UserDTO())
						.withDivision("").withStationNumber("")
						.withClinicName("").withTransType("MPI_LINK_MESSAGE")
						.withNumRecords(0).withRuntime(0L)
						.withSuccessful(true).withPatient("")
						.withText(hl7Message).build());
			} catch (AuditTrailException e) {
				log.error("Unable to log to audit trail.");
				throw new AuditTrailException("Unable to log the HL7 message to the Blind Rehabilitation system audit trail.");
			}

			log.debug(CLASS_NAME + ".processLink -> Recieved an HL7 Link Message for ICN = \"" + oldPatientId.getIcn() + "\", this is an actual link which we will ignore.");
			
			try {
				recordUpdated = PatientDAO.updateIcnNumberOrMarkAsMerged(oldPatientId.getDfn(), oldPatientId.getStationNumber(), oldPatientId.getIcn(), newPatientId.getDfn(), newPatientId.getStationNumber(), newPatientId.getIcn());
			}
			catch(DAOException e) {
				log.error(CLASS_NAME + ".processLink -> Unable to upadte the ICN in the patient record");
				throw new DAOException("Unable to update the ICN in the patient record in the Blind Rehabilitation system");
			}
		}
		// False only when the DAO reported no change; every DAO failure has already been thrown as
		// an exception.
		return recordUpdated;
	}
	
	
	/**
	 * Always audits, then flags the old patient record and emails a split notice. The new
	 * identifier is used only in the email body, not in the update.
	 */
	@Override
	public boolean processMove(
			MPIPatientIdentifier oldPatientId,
			MPIPatientIdentifier newPatientId, String hl7Message) throws AuditTrailException, DAOException {
		String func = CLASS_NAME + ".processMove";
		log.debug(CLASS_NAME + ".processMove -> entered");
		log.debug(CLASS_NAME + ".processMove -> Old Patient ID:\n" + Util.toString(oldPatientId));
		log.debug(CLASS_NAME + ".processMove -> New Patient ID:\n" + Util.toString(newPatientId));
		log.debug(CLASS_NAME + ".processMove -> HL7 Message:\n" + Util.toString(hl7Message));
		final String transactionType = "MPI_MOVE_MESSAGE";
		try {
				AuditTrail.logTransaction(AuditTransaction.builder()
					.withUserDTO(new UserDTO())
					.withDivision("").withStationNumber("")
					.withClinicName("").withTransType("MPI_MOVE_MESSAGE")
					.withNumRecords(0).withRuntime(0L)
					.withSuccessful(true).withPatient("")
					.withText(hl7Message).build());
		} catch (AuditTrailException e) {
			log.error("Unable to log to audit trail.");
			throw new AuditTrailException("Unable to log the HL7 message to the Blind Rehabilitation system audit trail.");
		}
		// oldPatientId is dereferenced from here on, so it must be non-null; unlike processLink,
		// there is no null check.
		log.debug(CLASS_NAME + ".processMove -> Recieved an HL7 Move Message for ICN = \"" + oldPatientId.getIcn() + "\".");
		
		boolean recordUpdated = false;
		try {
			// Looks up the record by the old ICN, DFN and station and passes the character 'S' as
			// the notification type. The returned boolean is what the method reports.
			recordUpdated = PatientDAO.setIcnChangeNotificationType(oldPatientId.getIcn(), oldPatientId.getDfn(), oldPatientId.getStationNumber(), 'S');
		}
		catch(DAOException e) {
			log.error(CLASS_NAME + ".processMove -> Unable to set the ICN change notification type in the patient record");
			throw new DAOException("Unable to set the ICN change notification type in the Blind Rehabilitation system");
		}
		// Sent after a successful flag update even if the DAO returned false, since only an
		// exception skips it.
		EmailSender.sendEmail(smtpServer, toAddress, fromAddress, ICN_SPLIT_SUBJECT, 
				formatSplitMessage(ICN_MESSAGE_HEADER + "\nA message from MPI was received.\n" + ICN_SPLIT_MESSAGE + "  There were two patients with the same ICN on the MPI system that has been resolved.",
						oldPatientId, newPatientId) 
						);
		
		return recordUpdated;
	}

	
	/**
	 * Records a response. The ICN update runs only when MPI supplied a non-empty ICN, but the
	 * patient is marked as registered in every case that gets past the audit.
	 */
	@Override
	public boolean processRsp(MPIPatientIdentifier oldPatientId,
			MPIPatientIdentifier newPatientId, String hl7Message) throws AuditTrailException, DAOException {
		String func = CLASS_NAME + ".processRsp";
		log.debug(CLASS_NAME + ".processRsp -> entered");
		log.debug(CLASS_NAME + ".processRsp -> Old Patient ID:\n" + Util.toString(oldPatientId));
		log.debug(CLASS_NAME + ".processRsp -> New Patient ID:\n" + Util.toString(newPatientId));
		log.debug(CLASS_NAME + ".processRsp -> HL7 Message:\n" + Util.toString(hl7Message));
		final String transactionType = "MPI_RSP_MESSAGE";
		try {
					AuditTrail.logTransaction(AuditTransaction.builder()
					.withUserDTO(new UserDTO())
					.withDivision("").withStationNumber("")
					.withClinicName("").withTransType("MPI_RSP_MESSAGE")
					.withNumRecords(0).withRuntime(0L)
					.withSuccessful(true).withPatient("")
					.withText(hl7Message).build());
		} catch (AuditTrailException e) {
			log.error("Unable to log to audit trail.");
			throw new AuditTrailException("Unable to log the HL7 message to the Blind Rehabilitation system audit trail.");
		}
		
		boolean recordUpdated = false;
		// Null and "" both count as no ICN. For example, a new ICN of "" skips the update, leaves
		// the result false, and still reaches the registration step below.
		if(newPatientId.getIcn() != null && !"".equals(newPatientId.getIcn())) {
			/*
			 * MPI returned an ICN; update or merge the local patient record.
			 */
			try {
				recordUpdated = PatientDAO.updateIcnNumberOrMarkAsMerged(oldPatientId.getDfn(), oldPatientId.getStationNumber(), oldPatientId.getIcn(), newPatientId.getDfn(), newPatientId.getStationNumber(), newPatientId.getIcn());
			}
			catch(DAOException e) {
				log.error(CLASS_NAME + ".processRsp -> Unable to upadte the ICN in the patient record");
				throw new DAOException("Unable to update the ICN in the patient record in the Blind Rehabilitation system");
			}
		}

		// Runs after the ICN update, so if that update throws, the patient is not marked as
		// registered.
		try {
			MPIRegistrationDAO mpiRegDAO = new MPIRegistrationDAO();
			mpiRegDAO.setPatientRegistered(oldPatientId.getDfn(), oldPatientId.getStationNumber());
		}
		catch(DAOException e) {
			log.error(CLASS_NAME + ".processRsp -> Unable to mark the patient as MPI Registered in the Blind Rehabilitation system");
			throw new DAOException("Unable to mark the patient as MPI Registered in the Blind Rehabilitation system");
		}
		// Reflects only the ICN update; a successful registration on its own still returns false.
		return recordUpdated;
	}

	/**
	 * Returns demographics for the patient with the given ICN, or null when no local patient
	 * matches. Only the ICN of patientId is used.
	 */
	@Override
	public MPIPatientDemographicResponse processQuery(MPIPatientIdentifier patientId, 
			String hl7Message) throws AuditTrailException, DAOException {
		String func = CLASS_NAME + ".processQuery";
		log.debug(CLASS_NAME + ".processQuery -> entered");
		log.debug(CLASS_NAME + ".processQuery -> Patient ID:\n" + Util.toString(patientId));
		log.debug(CLASS_NAME + ".processQuery -> HL7 Message:\n" + Util.toString(hl7Message));
		final String transactionType = "MPI_QUERY_MESSAGE";
		try {
					AuditTrail.logTransaction(AuditTransaction.builder()
					.withUserDTO(new UserDTO())
					.withDivision("").withStationNumber("")
					.withClinicName("").withTransType("MPI_QUERY_MESSAGE")
					.withNumRecords(0).withRuntime(0L)
					.withSuccessful(true).withPatient("")
					.withText(hl7Message).build());
		} catch (AuditTrailException e) {
			log.error("Unable to log to audit trail.");
			throw new AuditTrailException("Unable to log the HL7 message to the Blind Rehabilitation system audit trail.");
		}

		log.debug(CLASS_NAME + ".processQuery -> Recieved an HL7 Query Message for ICN = \"" + patientId.getIcn() + "\".");
		
		PatientDTO patientDTO = null;
		try {
			// Passes key 0 with the ICN, so the lookup runs on the ICN. When several patients
			// match, only the first returned is used.
			PatientDTO[] dtos = PatientDAO.getByKeyOrICN(0L, patientId.getIcn(), new UserDTO());
			if(dtos.length > 0) {
				patientDTO = dtos[0];
			}
		} catch (SQLException | DAOException e1) {
			// Both checked exception types become a DAOException with the original message
			// appended, so callers handle a single type.
			throw new DAOException("Error getting patient information from the Blind Rehabilitation system: " + e1.getMessage());
		}
		
		if(patientDTO == null) {
			log.warn("MPI sent an HL7 message that instructed us to query for " +  
					"the information of the patient with the following ICN: \"" + patientId.getIcn() + 
					"\", but the patient was not found the Blind Rehabilitation system");
			return null;
		}
		
		InstitutionDTO institutionDTO = null;
		// Looked up outside any try block, so whatever this call throws reaches the caller
		// unwrapped. The station number reported is the patient's original VistA institution's,
		// not the one in the query.
		institutionDTO = InstitutionDAO.getInstitutionByKey(patientDTO.getOriginalVistaInsitutionKey());
		String patientsOriginalStationNumber = institutionDTO.getStationNumber();
		AddressDTO[] patientDtoAddresses = patientDTO.getAddresses();
		// One response address per stored address, in the same order. The address type is reduced
		// to its first character.
		PatientDemographicResponseAddressDTO[] addresses = new PatientDemographicResponseAddressDTO[patientDtoAddresses.length];
		for(int i=0; i<addresses.length; i++) {
			AddressBO currentAddressBO = patientDtoAddresses[i].getAddress();
			addresses[i] = new PatientDemographicResponseAddressDTO(currentAddressBO.getAddressLine1(), 
					currentAddressBO.getAddressLine2(), 
					currentAddressBO.getAddressLine3(), 
					currentAddressBO.getCity(), 
					currentAddressBO.getState(), 
					currentAddressBO.getZip(), 
					patientDtoAddresses[i].getAddressType().charAt(0)
					);
		}	
		
		// Translates the stored marital status code. A null or empty translation becomes "U", so
		// charAt(0) below always has a character to read.
		String maritalStatusCode = MaritalStatusUtil.getMaritalStatusCode(patientDTO.getMaritalStatus().getCode());
		if(maritalStatusCode == null || "".equals(maritalStatusCode)) {
			maritalStatusCode = "U";
		}
		// Arguments are positional; the two "" values fill slots the local record does not supply.
		PatientDemographicResponseDTO response = new PatientDemographicResponseDTO(
				patientDTO.getICN(), 
				patientDTO.getVistaPatientID(), 
				patientsOriginalStationNumber, 
				patientDTO.getPatientInfo().getBirthDate(), 
				patientDTO.getPatientInfo().getDateOfDeath(), 
				patientDTO.getPatientInfo().getSocialSecurityNumberString(), 
				patientDTO.getPatientInfo().getFirstName(), 
				patientDTO.getPatientInfo().getMiddleName(), 
				patientDTO.getPatientInfo().getLastName(), 
				patientDTO.getPatientInfo().getGender(), 
				patientDTO.getPatientInfo().getPhoneResidence(), 
				"",
				maritalStatusCode.charAt(0),
				"",
				addresses
				);
		return response;
	}

	/**
	 * Factory that lets callers obtain identifiers without depending on PatientIdentifierDTO
	 * directly.
	 */
	@Override
	public MPIPatientIdentifier createPatientIdentifier(String icn, String dfn,
			String stationNumber, Date dateOfBirth, String ssn) {
		return new PatientIdentifierDTO(icn, dfn, stationNumber, dateOfBirth, ssn);
	}

	
	/**
	 * Appends three blank lines, then an old and a new block, each listing ICN, DFN and station
	 * number in aligned "name = value" lines. Both identifiers must be non-null.
	 */
	private String formatMergeMessage(String message, MPIPatientIdentifier oldPatientId, 
			MPIPatientIdentifier newPatientId) {
		StringBuffer messageBuffer = new StringBuffer(message);
		messageBuffer.append("\n\n\n\n");
		messageBuffer.append("Old Patient Information:\n");
		messageBuffer.append("========================\n");
		messageBuffer.append("ICN          = " + oldPatientId.getIcn() + "\n");
		messageBuffer.append("DFN          = " + oldPatientId.getDfn() + "\n");
		messageBuffer.append("Station #    = " + oldPatientId.getStationNumber() + "\n");
		messageBuffer.append("\n\n");
		messageBuffer.append("New Patient Information:\n");
		messageBuffer.append("========================\n");
		messageBuffer.append("ICN          = " + newPatientId.getIcn() + "\n");
		messageBuffer.append("DFN          = " + newPatientId.getDfn() + "\n");
		messageBuffer.append("Station #    = " + newPatientId.getStationNumber() + "\n");
		return messageBuffer.toString();
	}
	/**
	 * Produces the same layout as formatMergeMessage; only the subject passed to sendEmail at the
	 * call site tells split and merge notices apart.
	 */
	private String formatSplitMessage(String message, MPIPatientIdentifier oldPatientId, 
			MPIPatientIdentifier newPatientId) {
		StringBuffer messageBuffer = new StringBuffer(message);
		messageBuffer.append("\n\n\n\n");
		messageBuffer.append("Old Patient Information:\n");
		messageBuffer.append("========================\n");
		messageBuffer.append("ICN          = " + oldPatientId.getIcn() + "\n");
		messageBuffer.append("DFN          = " + oldPatientId.getDfn() + "\n");
		messageBuffer.append("Station #    = " + oldPatientId.getStationNumber() + "\n");
		messageBuffer.append("\n\n");
		messageBuffer.append("New Patient Information:\n");
		messageBuffer.append("========================\n");
		messageBuffer.append("ICN          = " + newPatientId.getIcn() + "\n");
		messageBuffer.append("DFN          = " + newPatientId.getDfn() + "\n");
		messageBuffer.append("Station #    = " + newPatientId.getStationNumber() + "\n");
		return messageBuffer.toString();
	}
}
