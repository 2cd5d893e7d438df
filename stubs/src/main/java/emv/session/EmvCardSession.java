// Stand-in for the library type emv.session.EmvCardSession: the card side of the contactless EMV entry point, as a
// package of the emulated card.applet.CardApplet. Its instance is the PPSE (2PAY.SYS.DDF01): SELECT answers with the
// directory entry of the mobile card's payment application A000000487F801, so a POS terminal finds it.
package emv.session;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import card.applet.CardApplet;
import card.applet.CardInstance;
import lib.core.codec.Stateful;
import lib.core.codec.Tlv;

public class EmvCardSession implements CardInstance {
	public static final ByteBlock PAYMENT_AID = ByteBlock.fromHex("A000000487F801");

	private final CardApplet owner;
	private ByteBlock aid = ByteBlock.fromHex(AbstractTerminalSession.PPSE);

	public EmvCardSession(CardApplet owner) {
		this.owner = owner;
	}

	@Override
	public ApduResponse processCommand(ApduCommand c) {
		Check.that(c.cla == 0x00 && c.ins == 0xA4 && c.p1 == 0x04, 0x6D00);
		return new ApduResponse(Tlv.of(0x6F, Tlv.of(0x84, aid), Tlv.of(0xA5, Tlv.of(0xBF0C,
				Tlv.of(0x61, Tlv.of(0x4F, PAYMENT_AID), Tlv.ofHex(0x87, "01"))))), 0x9000);
	}

	@Override
	public CardInstance createInstance(ByteBlock instanceAid, ByteBlock param) {
		EmvCardSession s = new EmvCardSession(owner);
		s.aid = instanceAid.clone();
		return s;
	}

	@Override
	public CardInstance withParameters(ByteBlock b) {
		return createInstance(b, null);
	}

	/** The package is installed under the PPSE name itself. */
	@Override
	public ByteBlock getPackageAid() {
		return ByteBlock.fromHex(AbstractTerminalSession.PPSE);
	}

	@Override
	public ByteBlock getAid() {
		return aid.clone();
	}

	@Override
	public ByteBlock getInstanceAid() {
		return getAid();
	}

	@Override
	public void deselect() {
	}

	/** The state is the instance AID. */
	@Override
	public ByteBlock snapshot() {
		return aid.clone();
	}

	@Override
	public Stateful restore(ByteBlock b, int pos) {
		aid = b.slice(pos, b.length() - pos);
		return this;
	}
}
