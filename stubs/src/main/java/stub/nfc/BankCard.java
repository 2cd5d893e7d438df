// Stands in for a contactless bank card (EMV) held to the phone: it answers a terminal's SELECT of the payment
// directory (PPSE), SELECT of its payment application, GET PROCESSING OPTIONS and READ RECORD with its card number
// (tag 5A) and expiry date (5F24). Tests tap it on the phone with stub.nfc.NfcPeer (src/test/java).
package stub.nfc;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;
import lib.core.codec.Tlv;

public class BankCard extends CardChannel {
	private static final String PPSE = "325041592E5359532E4444463031", AID = "A0000000031010";
	private final ByteBlock pan;

	/** A card with the given number (16 digits). */
	public BankCard(String pan) {
		this.pan = ByteBlock.fromHex(pan);
	}

	@Override
	public ApduResponse transmit(ApduCommand c) {
		String selected = c.ins == 0xA4 && c.data != null ? c.data.toHex() : "";
		if (selected.equalsIgnoreCase(PPSE)) {
			return new ApduResponse(Tlv.of(0x6F, Tlv.ofHex(0x84, PPSE), Tlv.of(0xA5, Tlv.of(0xBF0C,
					Tlv.of(0x61, Tlv.ofHex(0x4F, AID), Tlv.ofHex(0x87, "01"))))), 0x9000);
		}
		if (selected.equalsIgnoreCase(AID)) return new ApduResponse(Tlv.of(0x6F, Tlv.ofHex(0x84, AID), Tlv.of(0xA5, Tlv.ofHex(0x87, "01"))), 0x9000);
		// format 1: AIP 0000, AFL: SFI 1, records 1 to 1
		if (c.cla == 0x80 && c.ins == 0xA8) return new ApduResponse(Tlv.ofHex(0x80, "000008010100"), 0x9000);
		if (c.ins == 0xB2 && c.p1 == 1 && c.p2 == (1 << 3 | 4)) return new ApduResponse(Tlv.of(0x70, Tlv.of(0x5A, pan), Tlv.ofHex(0x5F24, "301231")), 0x9000);
		return new ApduResponse(selected.isEmpty() ? 0x6D00 : 0x6A82);
	}

	@Override
	public boolean waitUntilPowered(int timeoutSeconds) { return true; }

	@Override
	public boolean waitUntilUnpowered(int timeoutSeconds) { return true; }

	@Override
	public boolean isPowered() { return true; }

	@Override
	protected void disconnect() { }

	@Override
	public void close() { }

	@Override
	protected ByteBlock fetchAtr() { return ByteBlock.empty(); }

	@Override
	protected ByteBlock fetchAtrReset() { return ByteBlock.empty(); }
}
