/*
 * Runs with the VistaBrokerRunning extension and shares one client, signed on at site 442 before
 * all tests and disconnected after them. Its connection serves the lookup-table and MDO mapping
 * tests, while the manager and timestamp tests open their own connections to 442 and 552 through
 * the site table. Most assertions check order as well as content.
 */
package gov.va.med.via.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.via.rpc.client.IRpcClient;
import gov.va.med.via.rpc.client.RpcClient;
import gov.va.med.via.rpc.client.RpcClientFactory;
import gov.va.med.via.rpc.site.DataSource;
import gov.va.med.via.rpc.site.SiteTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * Connections to the VistA broker stand-in: DDR lookup tables and the MDO mapping that uses them,
 * two sites at once, and the utility RPCs.
 */
@ExtendWith(VistaBrokerRunning.class)
class RPCConnectionTest {

	/** A tiny MDO: a division (file 40.8 style) pointing to its institution (file 4). */
	public static class DivisionMdo {
		public String id;
		public KeyValuePair<String, String> institution;
	}

	private static RpcClient client;

	@BeforeAll
	static void start() throws Exception {
		client = RpcClientFactory.createAvRpcClient("BRUSER1", "BRVERIFY1!", IRpcClient.CPRS_CONTEXT, "442");
		client.login();
	}

	@AfterAll
	static void stop() throws Exception {
		client.disconnect();
	}

	@Test
	void lookupTableListsIenToNameOfFile() throws Exception {
		// The key order is asserted, so the table must keep the order in which the broker returned
		// the file's entries.
		LinkedHashMap<String, String> table = client.getRpcConnection().getLookupTable("4");
		assertEquals(List.of("4420", "442", "552"), List.copyOf(table.keySet()));
		assertEquals("CHEYENNE GC", table.get("4420"));
	}

	@Test
	void toMdoMapsKvpFieldThroughLookupTable() throws Exception {
		// Field 1 maps to a plain string, and field 2 maps to a KeyValuePair resolved through the
		// lookup table of file 4.
		VistaFile file = new VistaFile();
		DictionaryHashList fields = new DictionaryHashList();
		fields.add("1", field("id", "string", null));
		VistaFieldMapping kvp = new VistaFieldMapping("kvp");
		kvp.setVistaFileNum("4");
		fields.add("2", field("institution", "KeyValuePair", kvp));
		file.setFields(fields);

		RPCConnection cxn = client.getRpcConnection();
		// For example, row "2^4420" gives id "2" and institution 4420 with the name "CHEYENNE GC",
		// while row "3^999" has no entry in file 4 and is expected to get an empty name rather
		// than null.
		Map<String, Object> mdos = file.toMdo(cxn, new String[] {"1^442", "2^4420", "3^999"}, DivisionMdo.class.getName());
		assertEquals(List.of("1", "2", "3"), List.copyOf(mdos.keySet()));
		DivisionMdo gc = (DivisionMdo) mdos.get("2");
		assertEquals("2", gc.id);
		assertEquals("4420", gc.institution.getKey());
		assertEquals("CHEYENNE GC", gc.institution.getValue());
		assertEquals("", ((DivisionMdo) mdos.get("3")).institution.getValue());
	}

	@Test
	void managerConnectsTwoSitesAtOnce() throws Exception {
		// The first manager only builds the connections for 442 and 552 from the site table; the
		// second takes them over and connects, so the test checks that connections carry across
		// managers.
		RPCConnectionManager sites = new RPCConnectionManager("HIS");
		sites.addConnections("442,552", new SiteTable());
		RPCConnectionManager mgr = new RPCConnectionManager("HIS");
		mgr.addConnections(sites.getConnections());
		Map<?, ?> connected = mgr.connect();
		assertEquals(List.of("442", "552"), List.copyOf(connected.keySet()));
		assertTrue(connected.get("552") instanceof DataSource);
		assertTrue(UtilityRPCS.getWelcomeMessage(mgr.getConnection("442")).startsWith("CHEYENNE VAMC"));
		assertTrue(UtilityRPCS.getWelcomeMessage(mgr.getConnection("552")).startsWith("DAYTON VAMC"));
		// A clean disconnect maps each site to an empty string.
		assertEquals(Map.of("442", "", "552", ""), mgr.disconnect());
	}

	@Test
	void timestampConnectsForOneQuery() throws Exception {
		// Never connected explicitly: getTimestamp must connect for its one query and leave the
		// connection closed, returning seven digits, a dot, then four digits.
		RPCConnection cxn = new RPCConnection("552");
		assertTrue(UtilityRPCS.getTimestamp(cxn).matches("\\d{7}\\.\\d{4}"));
		assertFalse(cxn.isConnected());
	}

	/**
	 * The mapping is null for fields that need no lookup.
	 */
	private static VistaField field(String mdoName, String mdoType, VistaFieldMapping mapping) {
		VistaField f = new VistaField();
		f.setMdoName(mdoName);
		f.setMdoType(mdoType);
		f.setMapping(mapping);
		return f;
	}
}
