// Stand-in for the library type digrass.secure.SecureChannel: the mobile card's EMV payment applet, a package
// (A000000487F8) of the emulated card.applet.CardApplet whose instance A000000487F801 is installed by the
// personalisation service (GlobalPlatform INSTALL; its C9 parameters are the card record TLVs: 5A PAN, 5F34 PSN).
// Cut down to what a contactless read and a payment need: SELECT, GET PROCESSING OPTIONS, READ RECORD (SFI 1,
// record 1: the card record and the certificate, 9F46) and GENERATE AC, which takes the next ledger order number
// (9F10, 8 bytes; its low 16 bits as ATC 9F36) and answers an ARQC over the terminal data. It is not app.card.SecureChannel
// (the cheque applet, package A000000487F9) nor card.applet.SecureChannel (the GlobalPlatform ISD).
package digrass.secure;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import card.applet.CardApplet;
import card.applet.CardInstance;
import lib.base.crypto.hash.HashComputer;
import lib.core.codec.Stateful;
import lib.core.codec.Tlv;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;

public class SecureChannel implements CardInstance {
	public static final ByteBlock PACKAGE_AID = ByteBlock.fromHex("A000000487F8");

	private final CardApplet owner;
	private ByteBlock aid = ByteBlock.fromHex("A000000487F801");
	private ByteBlock record = ByteBlock.empty(), certificate = ByteBlock.empty();
	private long orderNumber;

	public SecureChannel(CardApplet owner) {
		this.owner = owner;
	}

	public void setCertificate(ByteBlock certificate) {
		this.certificate = certificate.clone();
	}

	/** The last ledger order number of the card's wallet; the next payment takes the one after it. */
	public void setOrderNumber(long orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public ApduResponse processCommand(ApduCommand c) {
		ByteBlock out;
		if (c.cla == 0x00 && c.ins == 0xA4) {
			out = Tlv.of(0x6F, Tlv.of(0x84, aid), Tlv.of(0xA5, Tlv.of(0x50, ByteBlock.empty().appendString("DIGRASS")),
					Tlv.ofHex(0x9F38, "9F02 06 9F37 04")));
		} else if (c.cla == 0x80 && c.ins == 0xA8) {
			Check.that(!record.isEmpty(), 0x6985);
			out = Tlv.of(0x77, Tlv.ofHex(0x82, "1980"), Tlv.ofHex(0x94, "08010100"));
		} else if (c.cla == 0x00 && c.ins == 0xB2) {
			Check.that(c.p1 == 1 && c.p2 == (1 << 3 | 4) && !record.isEmpty(), 0x6A83);
			out = Tlv.of(0x70, record, certificate.isEmpty() ? ByteBlock.empty() : Tlv.of(0x9F46, certificate));
		} else if (c.cla == 0x80 && c.ins == 0xAE) {
			Check.that(!record.isEmpty(), 0x6985);
			ByteBlock order = ByteBlock.fromLong(++orderNumber, 8);
			ByteBlock arqc = new HashComputer().compute(ByteBlock.concat(c.data, order, record)).head(8);
			out = Tlv.of(0x77, Tlv.ofHex(0x9F27, "80"), Tlv.of(0x9F36, order.tail(2)), Tlv.of(0x9F26, arqc),
					Tlv.of(0x9F10, order));
		} else {
			throw new Check(0x6D00);
		}
		return new ApduResponse(out, 0x9000);
	}

	@Override
	public CardInstance createInstance(ByteBlock instanceAid, ByteBlock param) {
		SecureChannel s = new SecureChannel(owner);
		s.aid = instanceAid.clone();
		s.record = param == null ? ByteBlock.empty() : param.clone();
		return s;
	}

	@Override
	public CardInstance withParameters(ByteBlock state) {
		return (CardInstance) new SecureChannel(owner).load(state);
	}

	@Override
	public ByteBlock getPackageAid() {
		return PACKAGE_AID.clone();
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

	@Override
	public ByteBlock snapshot() {
		return new ByteBlockWriter().writeBytes(aid).writeBytes(record).writeBytes(certificate).write(orderNumber).toByteBlock();
	}

	@Override
	public Stateful restore(ByteBlock b, int pos) {
		ByteBlockReader r = new ByteBlockReader(b, pos);
		aid = r.readBytes();
		record = r.readBytes();
		certificate = r.readBytes();
		orderNumber = r.readLong();
		return this;
	}
}
