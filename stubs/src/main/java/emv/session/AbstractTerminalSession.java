// Stand-in for the library type emv.session.AbstractTerminalSession: the terminal side of an EMV session, cut down
// to what its callers use (app.state.ApduContext, team.sls.digrass.wallet2.EmvSession, digrass.purchase.CardSelector):
// SELECT an application, GET PROCESSING OPTIONS and READ RECORD of every record the AFL names. Every TLV element
// the card returns is kept in dataObjects by tag. No cryptogram, risk management or GENERATE AC.
package emv.session;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTerminalSession {
	/** "2PAY.SYS.DDF01", the contactless payment directory. */
	public static final String PPSE = "325041592E5359532E4444463031";

	protected final CardChannel card;
	protected final ByteBlock defaultApplication, currentApplication;
	/** The terminal's PDOL (tag and length pairs, hex), used when the card sends none. */
	public String pdolTemplate = "";
	public String secondGenerateTags = "";
	public Map<Integer, ByteBlock> dataObjects = new HashMap<>();

	protected AbstractTerminalSession(CardChannel card, ByteBlock defaultApplication, ByteBlock currentApplication) {
		this.card = card;
		this.defaultApplication = defaultApplication;
		this.currentApplication = currentApplication;
	}

	/** SELECT by name; a status other than 9000 throws a Check carrying it. */
	public void selectApplicationHex(String aidHex) {
		parse(exchange(new ApduCommand(0x00, 0xA4, 0x04, 0x00, ByteBlock.fromHex(aidHex), 256)));
	}

	/** GET PROCESSING OPTIONS (zeros for every PDOL value, a random 9F37), then every record the AFL lists. */
	public void initializeSession() {
		ByteBlock pdol = dataObjects.containsKey(0x9F38) ? dataObjects.get(0x9F38) : ByteBlock.fromHex(pdolTemplate);
		ByteBlock pdolData = ByteBlock.empty();
		for (int p = 0; p < pdol.length(); ) {
			int tag = pdol.getUnsigned(p++);
			if ((tag & 0x1F) == 0x1F) tag = tag << 8 | pdol.getUnsigned(p++);
			int len = pdol.getUnsigned(p++);
			if (tag == 0x9F37) pdolData.appendRandom(len);
			else pdolData.append(ByteBlock.allocate(len));
		}
		ByteBlock gpo = exchange(new ApduCommand(0x80, 0xA8, 0x00, 0x00, lib.core.codec.Tlv.of(0x83, pdolData), 256));
		parse(gpo);
		ByteBlock afl = dataObjects.get(0x94);
		if (gpo.getUnsigned(0) == 0x80) { // format 1: AIP then AFL
			ByteBlock v = dataObjects.get(0x80);
			dataObjects.put(0x82, v.head(2));
			afl = v.slice(2, v.length() - 2);
		}
		for (int i = 0; afl != null && i + 4 <= afl.length(); i += 4) {
			int sfi = afl.getUnsigned(i) >> 3;
			for (int rec = afl.getUnsigned(i + 1); rec <= afl.getUnsigned(i + 2); rec++)
				parse(exchange(new ApduCommand(0x00, 0xB2, rec, sfi << 3 | 4, null, 256)));
		}
	}

	private ByteBlock exchange(ApduCommand command) {
		return card.transceive(command, ApduResponse.ACCEPT_SUCCESS).data;
	}

	/** Keeps every element of the BER-TLV data, descending into constructed ones. */
	protected void parse(ByteBlock data) {
		for (int p = 0; p < data.length(); ) {
			int first = data.getUnsigned(p++);
			if (first == 0x00 || first == 0xFF) continue; // padding between elements
			int tag = first;
			if ((first & 0x1F) == 0x1F) {
				int b;
				do { b = data.getUnsigned(p++); tag = tag << 8 | b; } while ((b & 0x80) != 0);
			}
			int len = data.getUnsigned(p++);
			if (len > 0x80) {
				int k = len & 0x7F;
				len = 0;
				for (int i = 0; i < k; i++) len = len << 8 | data.getUnsigned(p++);
			}
			ByteBlock value = data.slice(p, len);
			p += len;
			dataObjects.put(tag, value);
			if ((first & 0x20) != 0) parse(value);
		}
	}
}
