/*
 * Each test signs on through RpcServiceManager.login at station 442, so a fresh client is stored
 * under site 442 and the user's DUZ. setDivision and containsRequiredLoginKey then look that
 * client up, and each of them disconnects it when done.
 */
package gov.va.med.web.ssoi.core.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.via.rpc.client.IRpcClient;
import gov.va.med.web.ssoi.core.exception.VistADivisionException;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * Access/verify sign-on, division selection and the security key check against the VistA broker
 * stand-in.
 */
@ExtendWith(VistaBrokerRunning.class)
class VistASecurityManagerTest {

	private static final String CONTEXT = IRpcClient.CPRS_CONTEXT;
	/**
	 * containsRequiredLoginKey is true only if the user holds both keys.
	 */
	private static final List<String> KEYS = List.of("ANRV BR USER", "ANRVJ BLINDREHAB");




	@Test
	void avSignOn() throws Exception {
		UserTO user = login("BRUSER1", "BRVERIFY1!");
		// A successful sign-on carries no fault, and siteId is the station number exactly as
		// given.
		assertNull(user.getFault());
		assertEquals("10001", user.getVistaDUZ());
		assertEquals("442", user.getSiteId());
		assertEquals("BRUSER,ONE", user.getName());
		assertTrue(user.getGreeting().startsWith("Good "));
	}

	@Test
	void avSignOnWithWrongPairCarriesVistaFault() throws Exception {
		// A wrong verify code does not throw; VistA's text arrives in the fault.
		UserTO user = login("BRUSER1", "WRONG");
		assertTrue(user.getFault().getMessage().contains("Not a valid ACCESS CODE/VERIFY CODE pair"));
	}

	@Test
	void setDivision() throws Exception {
		// The first user has no divisions to choose from, so 442 must be the user's own; the
		// multi-division user can pick 442GC but not 552.
		assertTrue(VistASecurityManager.setDivision(login("BRUSER1", "BRVERIFY1!"), "442", CONTEXT));
		UserTO multi = login("BRMULTI1", "BRVERIFY2!");
		assertTrue(VistASecurityManager.setDivision(multi, "442GC", CONTEXT));
		assertThrows(VistADivisionException.class, () -> VistASecurityManager.setDivision(multi, "552", CONTEXT));
	}

	@Test
	void containsRequiredLoginKey() throws Exception {
		assertTrue(VistASecurityManager.containsRequiredLoginKey(KEYS, login("BRUSER1", "BRVERIFY1!"), CONTEXT));
		assertFalse(VistASecurityManager.containsRequiredLoginKey(KEYS, login("BRNOKEY1", "BRVERIFY3!"), CONTEXT));
	}

	private static UserTO login(String access, String verify) throws Exception {
		// A null SAML token selects access/verify sign-on.
		return RpcServiceManager.login(null, access, verify, "442", CONTEXT);
	}
}
