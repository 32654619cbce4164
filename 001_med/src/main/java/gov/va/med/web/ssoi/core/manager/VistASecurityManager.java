package gov.va.med.web.ssoi.core.manager;

import gov.va.med.via.rpc.DictionaryHashList;
import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.RPCStringUtils;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;
import gov.va.med.via.rpc.client.RpcClient;
import gov.va.med.web.ssoi.core.exception.VistAConnectionException;
import gov.va.med.web.ssoi.core.exception.VistADivisionException;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SdsInstitutionTO;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;
import gov.va.med.web.ssoi.core.model.UserTO;
import gov.va.med.web.ssoi.core.model.VistALogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Site list, division and security key checks for a user, the VistA calls made with the client
 * that {@link RpcServiceManager#login} kept for the user.
 */
public class VistASecurityManager {
	private static final Logger log = LogManager.getLogger(VistASecurityManager.class);

	/**
	 * @return the configured institutions (in their configured order) at which the SSOi user has a
	 * VistA login: same station number, or in the group of the login's station (e.g. "442GC" for a
	 * login at "442"); never null
	 */
	public static List<SdsInstitutionTO> getFilteredSiteList(SsoiAuthenticationTraits traits) {
		Map<String, List<SdsInstitutionTO>> groups = LoginConfiguration.getInstitutionsMap();
		List<SdsInstitutionTO> sites = new ArrayList<SdsInstitutionTO>();
		for (SdsInstitutionTO inst : LoginConfiguration.getInstitutions()) {
			for (VistALogin login : traits.getVistASiteLogin()) {
				List<SdsInstitutionTO> group = groups.get(login.getSite());
				if (login.getSite().equals(inst.getStationNumber())
						|| (group != null && group.stream().anyMatch(g -> g == inst))) {
					sites.add(inst);
					break;
				}
			}
		}
		log.debug("Filtered site list: {}", sites);
		return sites;
	}

	/**
	 * Sets the user's division to the one whose station is siteId (XUS DIVISION GET, then XUS
	 * DIVISION SET).
	 *
	 * @return true when set, or when the user has no divisions to choose from and siteId is the user's own
	 * @throws VistADivisionException when the user has no such division or VistA refuses it
	 * @throws VistAConnectionException when the user has no VistA sign-on or VistA fails
	 */
	public static boolean setDivision(UserTO user, String siteId, String rpcContext)
			throws VistAConnectionException, VistADivisionException {
		RpcClient client = signedOnClient(user);
		synchronized (client) {
			try {
				client.setContext(rpcContext);
				// line 1: the number of divisions to choose from ("0": none), then "ien^name^station^default"
				String[] lines = RPCStringUtils.split(
						client.executeMultiQuery(new VistaQuery("XUS DIVISION GET")).getRawResponse(), "\r\n");
				if ("0".equals(lines[0])) {
					// no divisions to choose from: the station must be the user's own division
					// (XUS GET USER INFO, line 4 "ien^name^station")
					String[] info = RPCStringUtils.split(
							client.executeMultiQuery(new VistaQuery("XUS GET USER INFO")).getRawResponse(), "\r\n");
					if (info.length < 4 || !siteId.equals(RPCStringUtils.piece(info[3], 3))) {
						throw new VistADivisionException("User " + user.getDUZ() + " has no division " + siteId);
					}
					return true;
				}
				String ien = null;
				for (int i = 1; i < lines.length && ien == null; i++) {
					if (siteId.equals(RPCStringUtils.piece(lines[i], 3))) {
						ien = RPCStringUtils.piece(lines[i], 1);
					}
				}
				if (ien == null) {
					throw new VistADivisionException("User " + user.getDUZ() + " has no division " + siteId);
				}
				VistaQuery vq = new VistaQuery("XUS DIVISION SET");
				vq.addParameter(vq.LITERAL, "`" + ien);
				if (!"1".equals(client.executeMultiQuery(vq).getRawResponse())) {
					throw new VistADivisionException("VistA did not set division " + siteId + " for user " + user.getDUZ());
				}
				return true;
			} catch (RPCException e) {
				throw new VistAConnectionException("Unable to set the division of user " + user.getDUZ(), e);
			} finally {
				RpcServiceManager.disconnect(client);
			}
		}
	}

	/**
	 * @return true when the user holds every one of the security keys (XUS KEY CHECK)
	 * @throws VistAConnectionException when the user has no VistA sign-on or VistA fails
	 */
	public static boolean containsRequiredLoginKey(List<String> keys, UserTO user, String rpcContext)
			throws VistAConnectionException, VistADivisionException {
		RpcClient client = signedOnClient(user);
		synchronized (client) {
			try {
				client.setContext(rpcContext);
				VistaQuery vq = new VistaQuery("XUS KEY CHECK");
				DictionaryHashList list = new DictionaryHashList();
				for (int i = 0; i < keys.size(); i++) {
					list.add(Integer.toString(i + 1), keys.get(i));
				}
				vq.addParameter(vq.LIST, list);
				// one line per key, in order: "1" held, "0" not held
				VistaResponse vr = client.executeMultiQuery(vq);
				for (int i = 1; i <= keys.size(); i++) {
					if (!"1".equals(vr.getPiece("\r\n", i))) {
						return false;
					}
				}
				return true;
			} catch (RPCException e) {
				throw new VistAConnectionException("Unable to check the security keys of user " + user.getDUZ(), e);
			} finally {
				RpcServiceManager.disconnect(client);
			}
		}
	}

	private static RpcClient signedOnClient(UserTO user) throws VistAConnectionException {
		RpcClient client = RpcServiceManager.getRpcClient(user);
		if (client == null) {
			throw new VistAConnectionException("User " + user.getDUZ() + " is not signed on to VistA at " + user.getSiteId());
		}
		return client;
	}
}
