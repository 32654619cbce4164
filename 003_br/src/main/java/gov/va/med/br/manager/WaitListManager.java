/*
 * Looks up waitlist summaries through WaitlistDAO and audits each lookup. Both working lookups
 * time the DAO call and mark success only once it returns. They write the audit entry in a finally
 * block, so failures are audited too. One builds an AuditTransaction through its builder, while
 * the other passes the same fields positionally to the inherited auditTransaction. DAO failures
 * reach callers as MPIDAOException.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.WaitlistDAO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.WaitListSummaryDTO;
import gov.va.med.br.dto.WaitlistReportCriteriaDTO;
import gov.va.med.br.dto.WaitlistSearchCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.MPIDAOException;
import gov.va.med.br.exception.UserException;

import javax.faces.bean.ManagedBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * eager = true makes JSF create the bean when the application starts, although all three methods
 * are static.
 */
@ManagedBean(name = "WaitListManager", eager = true)
public class WaitListManager extends BaseManager {

	private static final Logger log = LogManager.getLogger(WaitListManager.class);

	public static WaitListSummaryDTO getPreviousWaitlistBySSN(String ssnString, UserDTO user) throws MPIDAOException {

		// The builder starts at zero records and "false", so any exit before the flag becomes
		// "true" is audited as a failure.
		AuditTransaction.Builder auditTransactionBuilder = AuditTransaction.builder()
				.withNumRecords(0)
				.withSuccessful("false")
				.withTransType("PREVIOUS_WAITLIST_BYSSN")
				.withUserDTO(user);
		long startTime = System.currentTimeMillis();

		WaitListSummaryDTO waitlistSummaryDTO = null;

		// Only DAORetrievalException is wrapped; any other exception, such as a failed cast,
		// passes up unchanged after the finally block audits it.
		try {
			waitlistSummaryDTO = (WaitListSummaryDTO) new WaitlistDAO().getPreviousWaitlistBySSN(ssnString, user);
			auditTransactionBuilder.withSuccessful("true");

		} catch (DAORetrievalException e) {
			log.error("Unable to get previous waitlist", e);
			throw new MPIDAOException("Unable to get previous waitlist", e);
		} finally {
			// Runtime is set here so it covers the DAO call whether it returned or threw.
			auditTransactionBuilder.withRuntime(System.currentTimeMillis() - startTime);
			auditTransaction(auditTransactionBuilder.build());
		}
		return waitlistSummaryDTO;
	}


	public static WaitListSummaryDTO[] getIndividualWaitlist(WaitlistSearchCriteriaDTO criteria, UserDTO user) throws MPIDAOException
	{
		String func = "WaitListManager.getIndividualWaitlist";
		String trans_type = "INDIVIDUAL_WAITLIST_BY_SEARCH_CRITERIA";
		int recordsFound = 0;
		String success = "N";

		long startTime = System.currentTimeMillis();

		WaitListSummaryDTO[] waitlistSummarys=null;
		WaitlistDAO dao = new WaitlistDAO();

		try
		{
			waitlistSummarys = (WaitListSummaryDTO[]) dao.search(criteria, user);
			// A null result counts as zero records and is returned as null, not as an empty array.
			recordsFound = waitlistSummarys == null ? 0 : waitlistSummarys.length;
			success = "Y";
		}
		catch (DAORetrievalException | DAOConnectionException | UserException e)
		{
			log.error("Unable to get individual waitlist", e);
			throw new MPIDAOException("Unable to get individual waitlist", e);
		}
		finally
		{
			auditTransaction(func, user, "",""
					,"", trans_type, recordsFound,
					(System.currentTimeMillis() - startTime), success, "", "");
		}
		return waitlistSummarys;
	}


	public static void getWaitlistsByCriteria(WaitlistReportCriteriaDTO waitlistReportCriteriaDTO, UserDTO currentUser)
	{

	}
}
