/*
 * Retrieves patient demographic updates for a list of ICNs at one institution through PsdDAO, on
 * behalf of a named proxy user, and audits each attempt. A retrieval failure is logged and
 * rethrown as PatientDAOException, and the audit entry is written in finally on both success and
 * failure.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.PsdDAO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PSDManager extends BaseManager  {
	
    private static final Logger log = LogManager.getLogger(PSDManager.class);
    private static final String CLASS_NAME = "PSDManager";
	

	public static PatientDemographicUpdateDTO[] getDemographicUpdates(String[] patientIcnList, long institutionKey, 
            String proxyUserName) throws PatientDAOException{
	    String func = "PSDManager.getDemographicUpdates";
		String trans_type = "PSD_DEMOGRAPHIC_UPDATES"; 
		int recordCount = 0;
		String success = "N";
        long startTime=System.currentTimeMillis();
    	
		PatientDemographicUpdateDTO[] demographicUpdates = new PatientDemographicUpdateDTO[0];
		
		log.debug("Calling " + func);
		// Builds a UserDTO whose only filled field here is the last name, set to the proxy user
		// name, so the audit entry can be attributed to that name.
		UserDTO proxyUser = new UserDTO();
		proxyUser.getUserInfo().setLastName(proxyUserName);
		
		try {
			demographicUpdates =  PsdDAO.getDemographicUpdates(patientIcnList, institutionKey, proxyUserName);
			// A null result from the DAO counts as zero records and is still returned as it is.
			recordCount = (demographicUpdates != null) ? demographicUpdates.length : 0;
			success = "Y";
			log.debug(func + " -> Got demographic updates, returning");
			} 
		catch (DAORetrievalException e) {
		    log.error(func + "Demographic update query failed: " + e.getMessage(), e);
			throw new PatientDAOException("Unable to get demographic updates",e);
		}
		
		finally {
            // Success is recorded as the string Y or N. It stays N when the DAO threw, because the
            // assignment inside try is skipped.
            AuditTrail.tryLogTransaction(proxyUser,"", "", "", trans_type, recordCount, System.currentTimeMillis()-startTime, success, "", "");			   
		}
		
		return demographicUpdates;
	}		

}
