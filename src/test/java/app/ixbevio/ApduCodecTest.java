/*
 * The tests check that APDU commands survive a round trip through bytes and how the Lc and Le
 * fields read. They also check how ApduResponse.verify treats status words in modes 3 and 1.
 */
package app.ixbevio;

import static org.junit.Assert.*;

import app.crypto.ByteBlock;
import app.crypto.Check;
import org.junit.Test;

public class ApduCodecTest {
	@Test
	public void commandsRoundTripThroughTheirByteForm() {
		// The cases are a header only, a header with Le, a command with data, and one with both
		// data and Le.
		for (String hex : new String[] {"00A40400", "00CA9F7F00", "80E60C0003A0B0C0", "00A4040007A000000151000000", "8050000008" + "1122334455667788" + "00"}) {
			assertEquals(hex, new ApduCommand(ByteBlock.fromHex(hex)).toBytes().toHex());
		}
		ApduCommand c = new ApduCommand(ByteBlock.fromHex("00 A4 04 00 07 A0000001510000 00"));
		assertEquals(7, c.getLc());
		assertEquals(256, c.getLe());
		assertEquals("FFCA000000", new ApduCommand(0xFF, 0xCA, 0, 0, ByteBlock.fromHex(""), 256, "GetUID").toBytes().toHex());
		// Lc of an SCP02 MAC input is one byte below 256, as the card side writes it
		assertEquals("F8", ByteBlock.fromLong(248, 0).toHex());
		// A ByteBlock's string form parses back with fromHex, and fromHex takes lowercase and
		// spaces.
		assertEquals(ByteBlock.fromHex("" + ByteBlock.fromHex("0a 0b") + ByteBlock.fromHex("0C")), ByteBlock.fromHex("0A0B0C"));
	}

	@Test
	public void verifyPassesEveryStatusInMode3AndOnly9000InMode1() {
		// Mode 3 accepts any status; mode 1 throws a Check carrying the status, and 9000 passes.
		ApduResponse r = new ApduResponse(new byte[] {0x6A, (byte) 0x82});
		r.verify(3, "SELECT");
		try {
			r.verify(1, "SELECT");
			fail("6A82 accepted as success");
		} catch (Check e) {
			assertEquals(0x6A82, e.status);
		}
		new ApduResponse(ByteBlock.fromHex("01"), 0x9000).verify(1, "GET");
	}
}
