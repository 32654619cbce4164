package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dao.VistaLinkDAO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.exception.VistALinkDAOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each method wraps one VistaLinkDAO call and writes exactly one audit entry, whether the call
 * returns or throws.
 */
public class VistALinkManager extends BaseManager {
	private static final Logger log = LogManager.getLogger(VistALinkManager.class);
	
	
	/**
	 * Pings VistALink connection to see if the results are received
	 * @param callingUser the currently logged in user from which the DUZ is made for the VistALink connection
	 * @return the ping results
	 * @throws UserException
	 * @throws VistALinkDAOException
	 * @throws AuditTrailException 
	 */
	public static String ping (UserDTO callingUser) throws UserException, VistALinkDAOException, AuditTrailException
	{
		String func = "VistaLinkManager.ping";
		String trans_type = "VISTA_PING";
		int recordsFound = 0;
		String results = null;
		String success = "N";
		
		long startTime = System.currentTimeMillis();
		
		try
		{
			// The success flag turns to "Y" only after the DAO returns, so any exception leaves
			// the audit entry marked "N".
			results = VistaLinkDAO.vistaPing(callingUser);
			success = "Y";
		} 
		catch(UserException e) {
			log.error(func + " error executing method: " + e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error("Exception in " + func + ": " + e.getMessage(), e);
			throw new VistALinkDAOException("Unable to ping VistALink", e);
		}
		finally
		{
			// The audit entry is written in finally, with the runtime in milliseconds since
			// startTime. If it throws AuditTrailException, that exception replaces any exception
			// thrown from the try block.
			auditTransaction(func, callingUser, "ALL", "", "", trans_type, recordsFound,
					(System.currentTimeMillis() - startTime), success, "", "");
		}
		
		return results;
	}
	
	/**
	 * Queries VistALink database tables by names like
	 * @param institutionKey institution to search at
	 * @param proxyUserName
	 * @param personName
	 * @param callingUser the currently logged in user from which the DUZ is made for the VistALink connection
	 * @return the matching users
	 * @throws UserException
	 * @throws VistALinkDAOException
	 * @throws AuditTrailException 
	 */
	public static UserDTO[] searchUser(String institutionKey, String proxyUserName, String personName, UserDTO callingUser) throws UserException, VistALinkDAOException, AuditTrailException
	{
		String func = "VistaLinkManager.searchUser";
		String trans_type = "VISTA_USER_SEARCH";
		int recordsFound = 0;
		UserDTO[] users = new UserDTO[0];
		String success = "N";
		
		long startTime = System.currentTimeMillis();
		
		try
		{
			users = VistaLinkDAO.vistaUserList(institutionKey, proxyUserName, personName, callingUser);
			success = "Y";
			// The count is taken only on success, so an empty result is audited as a success with
			// 0 records.
			recordsFound = users.length;
		} 
		catch(UserException e) {
			log.error(func + " error executing method: " + e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error("Exception in " + func + ": " + e.getMessage(), e);
			throw new VistALinkDAOException("Unable to search for a user on VistALink", e);
		}
		finally
		{
			// This audit entry carries the searched institutionKey rather than "ALL".
			auditTransaction(func, callingUser, institutionKey, "", "", trans_type, recordsFound,
					(System.currentTimeMillis() - startTime), success, "", "");
		}
		
		return users;
	}
	
	/**
	 * Gets a VistALinkUser by DUZ at the specified location.
	 * @param institutionKey institution to search at
	 * @param proxyUserName
	 * @param userKey
	 * @param callingUser the currently logged in user from which the DUZ is made for the VistALink connection
	 * @return The VistALink user data representation
	 * @throws UserException
	 * @throws VistALinkDAOException
	 * @throws AuditTrailException 
	 */
	public static UserDTO getUser(String institutionKey, String proxyUserName, String userKey, UserDTO callingUser) throws UserException, VistALinkDAOException, AuditTrailException {
	
		String func = "VistaLinkManager.getUser";
		String trans_type = "VISTA_USER_DETAIL";
		int recordsFound = 0;
		UserDTO user = null;
		String success = "N";
		
		long startTime = System.currentTimeMillis();
		
		try
		{
			user = VistaLinkDAO.vistaUserDetail(institutionKey, proxyUserName, userKey, callingUser);
			success = "Y";
			// One record is counted on every successful return, whatever the DAO returned.
			recordsFound = 1;
		} 
		catch(UserException e) {
			log.error(func + " error executing method: " + e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error("Exception in " + func + ": " + e.getMessage(), e);
			throw new VistALinkDAOException("Unable to get a user from VistALink", e);
		}
		finally
		{
			auditTransaction(func, callingUser, "ALL", "", "", trans_type, recordsFound,
					(System.currentTimeMillis() - startTime), success, "", "");
		}
		
		return user;
	}
	
	 /**
	 * Performs a lookup on the Vista server located at the node the logged in user is connected to, looking up by ICN.
	 * @param callingUser The currently logged in user
	 * @param patientICN The ICN to lookup
	 * @return true if found, false if not
	 * @throws UserException
	 * @throws VistALinkDAOException if a wrapper exception is needed
	 * @throws AuditTrailException 
	 */
	 public static boolean doesPatientExistOnLoggedInVistaServer(UserDTO callingUser, String patientICN) throws UserException, VistALinkDAOException, AuditTrailException {
		 String func = "VistaLinkManager.doesPatientExistOnLoggedInVistaServer";
		 String trans_type = "VISTA_PATIENT_EXISTS";
		 int recordsFound = 0;
		 boolean patientExists = false;
		 String success = "N";
		
		 long startTime = System.currentTimeMillis();
		
		 try
		 {
			 patientExists = VistaLinkDAO.doesPatientExistOnVistaServer(callingUser, patientICN);
			 success = "Y";
			 // The count is 1 even when patientExists is false. The audit counts the lookup, not a
			 // match.
			 recordsFound = 1;
		 } 
		 catch(UserException e) {
			 log.error(func + " error executing method: " + e.getMessage(), e);
			 throw e;
		 }
		 catch(Exception e) {
			 log.error("Exception in " + func + ": " + e.getMessage(), e);
			 throw new VistALinkDAOException("Error searching for patient on VistALink", e);
		 }
		 finally
		 {
			 auditTransaction(func, callingUser, "ALL", "", "", trans_type, recordsFound,
					 (System.currentTimeMillis() - startTime), success, "", "");
		 }
		
		 return patientExists;
	 }
}
