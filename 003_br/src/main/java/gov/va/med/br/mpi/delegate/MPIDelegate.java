package gov.va.med.br.mpi.delegate;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;
import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;

import java.util.Date;

/**
 * This interface is used to pass MPI business methods into the framework to handle those functions
 * defined by the VHA to account for real world business functionality.
 */
public interface MPIDelegate
{
	
	/**
	 * The boolean is the only result; this interface declares no exception for a failed ping.
	 */
	public boolean ping();
	
	/**
	 * This method is invoked in the case of HL7 Message Type 
	 * ADT^A24^ADT_A24
	 * @param oldPatientId that was linked to
	 * @param newPatientId new patient information
	 * @param message the encoded incoming message
	 * @return boolean to denote whether the change made was succesful
	 * @throws AuditTrailException
	 */
	public boolean processLink(MPIPatientIdentifier oldPatientId, MPIPatientIdentifier newPatientId,
			String message) throws AuditTrailException, DAOException;
	
	/**
	 * This method is invoked in the case of HL7 Message Type 
	 * ADT^A43^ADT_A43
	 * @param oldPatientId that was moved
	 * @param newPatientId new patient information
	 * @param message the encoded incoming message
	 * @return boolean to denote whether the change made was succesful
	 * @throws AuditTrailException
	 */
	public boolean processMove(MPIPatientIdentifier oldPatientId, MPIPatientIdentifier newPatientId,
			String message) throws AuditTrailException, DAOException;
	
	/**
	 * This method is invoked for RSP messages.
	 * @param oldPatientId
	 * @param newPatientId
	 * @param message
	 * @return true if rsp graph is processed successfully
	 * @throws AuditTrailException
	 */
	public boolean processRsp(MPIPatientIdentifier oldPatientId, MPIPatientIdentifier newPatientId,
			String message) throws AuditTrailException, DAOException;

	
	/**
	 * Unlike processLink, processMove and processRsp, this takes a single patient and returns a
	 * demographics response instead of a success flag.
	 */
	public MPIPatientDemographicResponse processQuery(MPIPatientIdentifier patientId,
			String message) throws AuditTrailException, DAOException;
	
	/**
	 * The inbound handlers build every identifier through this factory, so the delegate chooses
	 * the implementation. The ADT-A43 handler passes a null dob for the old patient, since the MRG
	 * segment carries no birth date.
	 */
	public MPIPatientIdentifier createPatientIdentifier(String icn, String dfn, 
			String stationNo, Date dob, String ssn);
}
