/*
 * Fetches FileMan data for one VistA file by calling a VistaLink RPC as the calling user, and
 * stores the raw reply string on the DTO that was passed in. The file name and the user's DUZ are
 * checked before any connection is opened. The request is then built with three positional string
 * parameters and executed. The reply is checked for emptiness and for a "-1" error prefix. The
 * connection is closed whatever the outcome.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.DataMigrationDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.util.Util;
import gov.va.med.exception.FoundationsException;
import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;
import gov.va.med.vistalink.adapter.record.VistaLinkFaultException;
import gov.va.med.vistalink.rpc.RpcRequest;
import gov.va.med.vistalink.rpc.RpcResponse;

import javax.resource.ResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains Data Access Object methods related to migrating data from
 * FileMan to XML.
 */
public class DataMigrationDAO {

	private static final Logger log = LogManager.getLogger(DataMigrationDAO.class);

	/**
	 * Returns the same DTO it was given; any validation or RPC failure surfaces as a thrown
	 * exception instead of a partly filled DTO.
	 */
	public static DataMigrationDTO getFMtoXMLData(DataMigrationDTO dataMigrationDTO, UserDTO callingUser) throws ResourceException,
			VistaLinkFaultException, FoundationsException, UserException, DAOException {

		String fileName = dataMigrationDTO.getVistaFileName();

		VistaLinkConnection myConnection = null;

		RpcRequest vReq = null;
		RpcResponse vResp = null;
		String results = "";
		String rpcName = "ANRVJ1_RPC_MAIN";

		if (fileName == null) {
			throw new DAORetrievalException("VistA File was null.");
		} else {
			log.debug("VistA File Title= {}", fileName);
		}

		if (callingUser.getDuzCode() == null) {
			throw new DAORetrievalException("User DUZ was null.");
		}

		try {
			log.debug("entering TRY execution ");
			myConnection = VistaLinkDAO.getVistaConnection(callingUser);
			vReq = VistaLinkDAO.getRpcRequest("ANRVJ_BLINDREHAB", true, 600);
			vReq.setRpcName(rpcName);
			vReq.clearParams();
			// The RPC reads its arguments by position: 1 is the action "GETDATA", 2 is the file
			// name, 3 is an empty string.
			vReq.getParams().setParam(1, "string", "GETDATA");
			vReq.getParams().setParam(2, "string", fileName);
			vReq.getParams().setParam(3, "string", "");

			if (log.isDebugEnabled())
				log.debug("calling RPC with these parameters: = VistA File: {}", fileName);

			vResp = myConnection.executeRPC(vReq);
			// Trimming here means both the checks below and the stored value see text without
			// surrounding whitespace.
			results = vResp.getResults().trim();

			log.debug("results = {}", results);

			if (results == null) {
				throw new DAORetrievalException("Results from VistA were null.");
			}

			if ("".equals(results.trim())) {
				throw new DAORetrievalException("Results from VistA were empty.");
			}

			if (results.length() < 1) {
				log.warn("VistA File Results are empty");
			}

			// if first two chars of return from VistA = "-1"
			if (results.startsWith("-1", 0)) {
				String errorText = "Unknown error";
				// A reply of "-1^No such file" splits into ["-1","No such file"] and errorText
				// becomes "No such file"; a bare "-1" keeps "Unknown error". The text is only
				// logged, not put into the thrown exception.
				String[] strParts = results.split("\\^");
				
				if (strParts != null && strParts.length > 1 && !Util.isEmpty(strParts[1]) )
					errorText = strParts[1].trim();
								
				log.error("error getting results from VistA: {}", errorText );
				throw new DAORetrievalException("VistA File object was null.");
			}

		} finally {
			// Runs whether the RPC succeeded or threw; a close failure is only logged, so an
			// exception already in flight still reaches the caller.
			try {
				if (myConnection != null) {
					myConnection.close();
				}

			} catch (ResourceException e) {
				log.error(e.getLocalizedMessage());
			}
		}

		// Reached only on success, so after any exception the DTO's results are left unchanged.
		dataMigrationDTO.setTmpResultsFromVistA(results);

		return dataMigrationDTO;

	}

	 
}
