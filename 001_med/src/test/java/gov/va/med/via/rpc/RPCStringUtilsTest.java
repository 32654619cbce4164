package gov.va.med.via.rpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The parsing and packing rules that the broker requests and replies rest on.
 */
class RPCStringUtilsTest {

	@Test
	void piecesAreOneBasedAndNullWhenAbsent() {
		String avFailure = "0\r\n0\r\n0\r\nNot a valid ACCESS CODE/VERIFY CODE pair.";
		assertEquals("b", RPCStringUtils.piece("a^b^c", 2));
		assertEquals("Not a valid ACCESS CODE/VERIFY CODE pair.", RPCStringUtils.piece(avFailure, "\r\n", 4));
		assertNull(RPCStringUtils.piece(avFailure, "\r\n", 7));
	}

	@Test
	void splitKeepsEmptyPiecesAndGivesOneElementWithoutDelimiter() {
		assertArrayEquals(new String[] {"1", "", "3", ""}, RPCStringUtils.split("1^^3^", "^"));
		assertArrayEquals(new String[] {"abc"}, RPCStringUtils.split("abc", ","));
	}

	@Test
	void packsAndCSubstring() {
		assertEquals("009127.0.0.1", RPCStringUtils.lPack("127.0.0.1", 3));
		assertEquals("\u00032.0", RPCStringUtils.sPack("2.0"));
		// start and length, as the security error header is read (message length in byte 0)
		assertEquals("ell", RPCStringUtils.CSubstring("Hello", 1, 3));
		assertEquals("lo", RPCStringUtils.CSubstring("Hello", 3, 10));
	}

	@Test
	void responsePieces() {
		VistaResponse vr = new VistaResponse("-1^^^^");
		assertEquals("-1", vr.getPiece(1));
		assertEquals(5, vr.getArrayOfPieces().length);
	}
}
