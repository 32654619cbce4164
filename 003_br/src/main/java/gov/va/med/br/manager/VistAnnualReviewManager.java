/*
 * Wraps VistAnnualReviewDAO reads and saves with timing, error wrapping and an audit record. Each
 * method starts a clock, calls the DAO, and marks success only after the call finishes. In finally
 * it passes the elapsed milliseconds, record count and success flag to
 * AuditTrail.tryLogTransaction, so a failed call is still audited before its wrapped
 * VistAnnualReviewDAOException reaches the caller. Saves run inside a JTA UserTransaction taken
 * from JTAFactory, which is rolled back on any exception.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.dao.VistAnnualReviewDAO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.exception.VistAnnualReviewDAOException;
import gov.va.med.br.util.JTAFactory;

import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VistAnnualReviewManager 	{

	private static final Logger log = LogManager.getLogger(VistAnnualReviewManager.class);

	public static VistAnnualReviewDTO[] getAll(long patientKey, UserDTO userDTO) throws VistAnnualReviewDAOException {
		

		String trans_type = "VIST_ANNUAL_REVIEW_GET_ALL";
		int recordsFound = 0;
		boolean success = false;
		
		long startTime = System.currentTimeMillis();
    	VistAnnualReviewDTO[] vistAnnualReviews = new VistAnnualReviewDTO[0];			
			
		try {

        	// A null result from the DAO replaces the empty array and is returned as null, leaving
        	// recordsFound at 0.
        	vistAnnualReviews = VistAnnualReviewDAO.getAll(patientKey, userDTO); 


        	if (vistAnnualReviews != null) recordsFound = vistAnnualReviews.length;

			success = true;

	    	log.debug("VIST Annual reviews count =  " + recordsFound);
	    		    	
		} 
		catch (Exception e) {
			log.error("Exception in VistAnnualReviewDelegate.get: " + e.getMessage(), e);
			throw new VistAnnualReviewDAOException("Error retrieving the Vista Annual Review records.", e);
		}
		finally {
			AuditTrail.tryLogTransaction(userDTO, "", "", "", trans_type, recordsFound,
					(System.currentTimeMillis() - startTime), success, "", "");
		}

		return vistAnnualReviews;
	}
	public static long[] save(VistAnnualReviewDTO newVistAnnualReview, UserDTO userDTO) throws VistAnnualReviewDAOException {
		String func = "VistAnnualReviewDelegate.save";
		String trans_type = "VIST_ANNUAL_REVIEW_SAVE";
		int recordsToUpdate = 1;
		boolean success = false;

		long startTime = System.currentTimeMillis();
		long primaryKey = 0;
		UserTransaction userTrans = null;
		// Begin, save and commit all sit inside this try, so a failure in any of them, the commit
		// included, reaches the rollback below.
		try {
			userTrans = JTAFactory.getUserTransaction();
			if(userTrans != null) {
				// Begin transaction
				userTrans.begin();
				primaryKey = VistAnnualReviewDAO.save(newVistAnnualReview, userDTO);

				// Commit
				userTrans.commit();
				
				success = true;
			} else {
				// With no transaction available, nothing is saved and no exception is raised: the
				// audit records a failure and the caller gets {0}.
				log.error("Unable to create transaction");
			}
		}
		catch (Exception e) {
			log.error("Exception in VistAnnualReviewDelegate.save: "+e.getMessage(),e);
			// A failed rollback is only logged, so the original exception, not the
			// SystemException, is the one wrapped and thrown.
			try {
				if(userTrans != null) {
					userTrans.rollback();
				}
			} catch(SystemException se) {
				log.warn("Unable to rollback VIST Annual Review save transaction");
			}
			throw new VistAnnualReviewDAOException("Error saving the VIST annual review record.",e);
		}
		finally {
				AuditTrail.tryLogTransaction(userDTO, "", "", "", "VIST_ANNUAL_REVIEW_SAVE", recordsToUpdate,
						(System.currentTimeMillis() - startTime), success, "", "");
		} 
		
		// The key from the DAO is returned in a one-element array; it stays 0 when no transaction
		// was available.
		return new long[]{primaryKey};
	}

	
}
