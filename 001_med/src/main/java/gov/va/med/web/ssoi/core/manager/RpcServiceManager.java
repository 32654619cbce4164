package gov.va.med.web.ssoi.core.manager;

import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;
import gov.va.med.via.rpc.client.RpcClient;
import gov.va.med.via.rpc.client.RpcClientFactory;
import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.exception.ValidationException_Exception;
import gov.va.med.web.ssoi.core.model.FaultTO;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Signs users on to VistA with the broker clients, by access/verify codes or by SSOi token.
 * Each signed-on client is kept, by VistA site and DUZ, so that {@link VistASecurityManager} can
 * reach VistA later for that user: the client stays authenticated after its disconnect and signs
 * on again by itself on its next query.
 */
public class RpcServiceManager {
	private static final Logger log = LogManager.getLogger(RpcServiceManager.class);

	/** The leading digits of a station number name its VistA site, e.g. "442GC" is a clinic of "442". */
	private static final Pattern SITE_CODE = Pattern.compile("^[0-9]+");

	/** Signed-on clients, keyed by site code and DUZ. */
	private static final Map<String, RpcClient> clients = new ConcurrentHashMap<String, RpcClient>();

	/**
	 * Signs a user on at the VistA site of the station: with the SAML token when saml is given,
	 * else with the access and verify codes. Then reads the user's info and disconnects.
	 *
	 * @return the user (DUZ, siteId = the station, name, greeting, title, service); never null. On
	 * failure it carries a fault whose message is VistA's or the client's text.
	 */
	public static UserTO login(String saml, String accessCode, String verifyCode, String stationNumber,
			String rpcContext) throws MalformedURLException, ValidationException_Exception, LoginConfigurationException {
		UserTO user = new UserTO();
		String siteCode = siteCode(stationNumber);
		RpcClient client = null;
		try {
			if (saml == null) {
				client = RpcClientFactory.createAvRpcClient(accessCode, verifyCode, rpcContext, siteCode);
			} else {
				client = RpcClientFactory.createSsoRpcClient(saml, rpcContext, siteCode);
			}
			client.login();
			// DUZ, name, standard name, division, title, service, language, time-out
			VistaResponse info = client.executeMultiQuery(new VistaQuery("XUS GET USER INFO"));
			client.disconnect();

			user.setDUZ(client.getDuz());
			user.setVistaDUZ(client.getDuz());
			user.setSiteId(stationNumber);
			user.setGreeting(client.getGreeting());
			user.setName(info.getPiece("\r\n", 2));
			user.setTitle(info.getPiece("\r\n", 5));
			user.setService(info.getPiece("\r\n", 6));
			clients.put(key(siteCode, client.getDuz()), client);
			log.debug("User {} signed on at station {}", user.getDUZ(), stationNumber);
		} catch (RPCException e) {
			log.error("VistA sign-on at station {} failed: {}", stationNumber, e.getMessage());
			FaultTO fault = new FaultTO();
			fault.setType(e.getClass().getName());
			fault.setMessage(e.getMessage());
			user.setFault(fault);
			if (client != null) {
				disconnect(client);
			}
		}
		return user;
	}

	/**
	 * @return the client that signed the user on at the site of the user's siteId, or null
	 */
	static RpcClient getRpcClient(UserTO user) {
		return clients.get(key(siteCode(user.getSiteId()), user.getDUZ()));
	}

	/**
	 * Disconnects the client; a failure is only logged.
	 */
	static void disconnect(RpcClient client) {
		try {
			client.disconnect();
		} catch (RPCException e) {
			log.warn("VistA disconnect failed: {}", e.getMessage());
		}
	}

	private static String siteCode(String stationNumber) {
		Matcher matcher = SITE_CODE.matcher(stationNumber == null ? "" : stationNumber);
		return matcher.lookingAt() ? matcher.group() : stationNumber;
	}

	private static String key(String siteCode, String duz) {
		return siteCode + "^" + duz;
	}
}
