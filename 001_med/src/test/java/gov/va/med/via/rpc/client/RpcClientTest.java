/*
 * Signs one client on at site 442 and disconnects it before any test, so both tests run against a
 * client that is authenticated but not connected. The first checks that a query signs on again by
 * itself and disconnects afterwards. The second checks which patients the client accepts.
 */
package gov.va.med.via.rpc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * An access/verify client against the VistA broker stand-in: single queries and the patient
 * select write-back guard.
 */
@ExtendWith(VistaBrokerRunning.class)
class RpcClientTest {

	private static RpcClient client;

	@BeforeAll
	static void start() throws Exception {
		client = RpcClientFactory.createAvRpcClient("BRUSER1", "BRVERIFY1!", IRpcClient.CPRS_CONTEXT, "442");
		client.login();
		client.disconnect();
	}


	@Test
	void executeQuerySignsOnAgainAndDisconnects() throws Exception {
		VistaResponse vr = client.executeQuery(new VistaQuery("XUS GET USER INFO"));
		assertEquals("10001", vr.getPiece("\r\n", 1));
		assertEquals("BRUSER,ONE", vr.getPiece("\r\n", 2));
		assertFalse(client.isConnected());
	}

	@Test
	void selectPatientAllowsOnlyZztestPatients() throws Exception {
		// Patient 100 is accepted; 200 exists but is refused with the write-back message, and 999
		// is not found.
		client.selectPatient("100");
		RPCException refused = assertThrows(RPCException.class, () -> client.selectPatient("200"));
		assertTrue(refused.getMessage().startsWith("Write back is not permitted"));
		RPCException unknown = assertThrows(RPCException.class, () -> client.selectPatient("999"));
		assertTrue(unknown.getMessage().startsWith("Patient not found"));
	}
}
