// Stands in for the mobile-card (EMV) service's card side, the part the virtual-reader (VR) service runs on the
// phone's emulated card during "personalizeCard": as GlobalPlatform host over SCP02 with the default key it installs
// the EMV payment applet (package A000000487F8, digrass.secure.SecureChannel) as instance A000000487F801 with a new
// card record (C9 = 5A: a 16-digit PAN ‖ 5F34: PAN sequence number 01) and the PPSE (emv.session.EmvCardSession),
// deleting first any instance of the same AID it finds on the card.
package stub.server;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;
import emv.session.AbstractTerminalSession;
import lib.core.codec.ReaderUtil;
import lib.core.codec.Tlv;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class MobileCardIssuer {
	private final SecureRandom random = new SecureRandom();
	/** The record each card got, by its card number (PAN ‖ PSN), for the issuer host's check of the card's ARQCs. */
	final Map<String, ByteBlock> records = new HashMap<>();

	/** Installs both instances; the app reads the card's PAN ‖ PSN (18 digits) back as its EMV account's phone. */
	public void personalize(CardChannel card) {
		StringBuilder pan = new StringBuilder("4");
		while (pan.length() < 16) pan.append(random.nextInt(10));
		ByteBlock record = ByteBlock.concat(Tlv.of(0x5A, ByteBlock.fromHex(pan.toString())), Tlv.ofHex(0x5F34, "01"));
		records.put(pan + "01", record);
		ChequeCardIssuer.openSecureChannel(card);
		install(card, ByteBlock.fromHex("A000000487F8"), ByteBlock.fromHex("A000000487F801"), record);
		ByteBlock ppse = ByteBlock.fromHex(AbstractTerminalSession.PPSE);
		install(card, ppse, ppse, ByteBlock.empty());
	}

	/** As an issuer does, an instance left on the card (a card made before on this phone) is deleted first. */
	private static void install(CardChannel card, ByteBlock pkg, ByteBlock instance, ByteBlock parameters) {
		ByteBlock found = card.transceive(new ApduCommand(0x80, 0xF2, 0x40, 0x00, Tlv.of(0x4F, ByteBlock.empty()), 256), ApduResponse.ACCEPT_SUCCESS).data;
		for (int p = 0; p < found.length(); p += found.getUnsigned(p) + 3)
			if (found.slice(p + 1, found.getUnsigned(p)).contentEquals(instance))
				card.transceive(new ApduCommand(0x80, 0xE4, 0x00, 0x00, Tlv.of(0x4F, instance), 256), ApduResponse.ACCEPT_SUCCESS);
		card.transceive(new ApduCommand(0x80, 0xE6, 0x0C, 0x00, ReaderUtil.join(new ByteBlock[]{pkg, pkg, instance,
				ByteBlock.fromHex("00"), Tlv.of(0xC9, parameters), ByteBlock.empty()}), 256), ApduResponse.ACCEPT_SUCCESS);
	}
}
