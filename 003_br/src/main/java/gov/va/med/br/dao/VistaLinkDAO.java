package gov.va.med.br.dao;

import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.exception.FoundationsException;
import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;
import gov.va.med.vistalink.adapter.record.VistaLinkFaultException;
import gov.va.med.vistalink.rpc.RpcRequest;

import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * VistA through VistALink: connections and RPC requests for the other DAOs, and the VistA look-ups
 * of VistALinkManager (ping, NEW PERSON list and detail, patient by ICN). Connections sign on as
 * the application proxy (application property "ProxyUserName"); a connection for a user then runs
 * as the user's DUZ at the user's current station.
 */
public class VistaLinkDAO {

	private static final Logger log = LogManager.getLogger(VistaLinkDAO.class);

	/** The application's RPC context (B-type option) on VistA. */
	private static final String RPC_CONTEXT = "ANRVJ_BLINDREHAB";
	private static final int TIMEOUT_SECONDS = 60;

	/**
	 * @return a connection to the VistA system of the user's current station, running as the user's
	 *         DUZ; the caller closes it
	 * @throws UserException when the user has no DUZ
	 */
	public static VistaLinkConnection getVistaConnection(UserDTO user) throws UserException, ResourceException {
		if (user.getDuzCode() == null || user.getDuzCode().isEmpty()) {
			throw new UserException("User has no VistA DUZ.");
		}
		return new VistaLinkConnection(user.getInstitutionCurrent().getStationNumber(),
				ApplicationProperties.getProperty("ProxyUserName"), user.getDuzCode());
	}

	/**
	 * @param rpcContext the context (option) the RPC runs under
	 * @param useProprietaryMessageFormat VistALink's wire format choice; the broker protocol has one
	 *        format, so it changes nothing here
	 * @param timeoutSeconds seconds to wait for the reply
	 */
	public static RpcRequest getRpcRequest(String rpcContext, boolean useProprietaryMessageFormat, int timeoutSeconds) {
		RpcRequest request = new RpcRequest(rpcContext);
		request.setTimeOut(timeoutSeconds);
		return request;
	}

	/**
	 * @return VistA's answer to XWB IM HERE ("1") on a connection as the user
	 */
	public static String vistaPing(UserDTO user)
			throws UserException, ResourceException, VistaLinkFaultException, FoundationsException {
		return call(getVistaConnection(user), "XWB IM HERE").trim();
	}

	/**
	 * @return the NEW PERSON entries (DUZ, name, title) at the institution's VistA whose name starts
	 *         with personName, read as the application proxy proxyUserName
	 */
	public static UserDTO[] vistaUserList(String institutionKey, String proxyUserName, String personName,
			UserDTO callingUser) throws UserException, ResourceException, VistaLinkFaultException, FoundationsException {
		String results = call(proxyConnection(institutionKey, proxyUserName, null), "ORWU NEWPERS", personName);
		List<UserDTO> users = new ArrayList<UserDTO>();
		for (String line : results.split("\r\n")) {
			if (!line.trim().isEmpty()) {
				String[] pieces = line.split("\\^", -1);
				users.add(user(pieces[0], pieces[1], pieces[2]));
			}
		}
		log.debug("{} VistA users for \"{}\" by {}", users.size(), personName, callingUser.getDuzCode());
		return users.toArray(new UserDTO[users.size()]);
	}

	/**
	 * @return the VistA user with the DUZ userKey at the institution's VistA (XUS GET USER INFO on a
	 *         proxy connection running as that user)
	 */
	public static UserDTO vistaUserDetail(String institutionKey, String proxyUserName, String userKey,
			UserDTO callingUser) throws UserException, ResourceException, VistaLinkFaultException, FoundationsException {
		// DUZ, name, standard name, division, title, service, language, time-out
		String[] info = call(proxyConnection(institutionKey, proxyUserName, userKey), "XUS GET USER INFO").split("\r\n", -1);
		log.debug("VistA user {} read by {}", userKey, callingUser.getDuzCode());
		return user(info[0], info[1], info[4]);
	}

	/**
	 * @return whether the VistA of the user's current station has a patient with this ICN
	 */
	public static boolean doesPatientExistOnVistaServer(UserDTO user, String icn)
			throws UserException, ResourceException, VistaLinkFaultException, FoundationsException {
		String dfn = call(getVistaConnection(user), "VAFCTFU CONVERT ICN TO DFN", icn).trim();
		return !dfn.isEmpty() && !dfn.startsWith("-1");
	}

	private static VistaLinkConnection proxyConnection(String institutionKey, String proxyUserName, String duz)
			throws ResourceException {
		return new VistaLinkConnection(InstitutionDAO.getInstitutionByKey(institutionKey).getStationNumber(),
				proxyUserName, duz);
	}

	/** Runs the RPC with string parameters in the application's context and closes the connection. */
	private static String call(VistaLinkConnection connection, String rpcName, String... params)
			throws VistaLinkFaultException, FoundationsException, ResourceException {
		try {
			RpcRequest request = getRpcRequest(RPC_CONTEXT, true, TIMEOUT_SECONDS);
			request.setRpcName(rpcName);
			for (int i = 0; i < params.length; i++) {
				request.getParams().setParam(i + 1, "string", params[i]);
			}
			return connection.executeRPC(request).getResults();
		} finally {
			connection.close();
		}
	}

	/** A user from VistA's DUZ, name ("LAST,FIRST MIDDLE") and title. */
	private static UserDTO user(String duz, String name, String title) {
		UserDTO user = new UserDTO();
		user.setDuzCode(duz);
		String[] lastFirst = name.split(",", 2);
		user.getUserInfo().setLastName(lastFirst[0]);
		if (lastFirst.length > 1) {
			String[] firstMiddle = lastFirst[1].split(" ", 2);
			user.getUserInfo().setFirstName(firstMiddle[0]);
			if (firstMiddle.length > 1) {
				user.getUserInfo().setMiddleName(firstMiddle[1]);
			}
		}
		user.setTitle(title);
		return user;
	}
}
