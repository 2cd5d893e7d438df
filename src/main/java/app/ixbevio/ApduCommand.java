package app.ixbevio;

import app.crypto.ByteBlock;
import app.crypto.Check;

/**
 * An ISO 7816-4 command APDU. le is the expected response length in bytes: 0 means no Le field,
 * 256 (short) and 65536 (extended) are written as zeros.
 */
public class ApduCommand {
	public int cla, ins, p1, p2;
	public ByteBlock data;
	public int le;
	/** Uses the extended length form (data over 255 bytes or Le over 256). */
	public boolean extended;
	public String label;

	public ApduCommand(int cla, int ins, int p1, int p2, ByteBlock data, int le) {
		this(cla, ins, p1, p2, data, le, null);
	}

	public ApduCommand(int cla, int ins, int p1, int p2, ByteBlock data, int le, String label) {
		this.cla = cla & 0xFF;
		this.ins = ins & 0xFF;
		this.p1 = p1 & 0xFF;
		this.p2 = p2 & 0xFF;
		this.data = data == null ? ByteBlock.empty() : data;
		this.le = le;
		this.label = label;
		this.extended = this.data.length() > 255 || le > 256;
	}

	/** Parses the encoded command (cases 1 to 4, short or extended); a malformed one fails with 6700. */
	public ApduCommand(ByteBlock raw) {
		int n = raw.length();
		Check.that(n >= 4, 0x6700);
		cla = raw.getUnsigned(0);
		ins = raw.getUnsigned(1);
		p1 = raw.getUnsigned(2);
		p2 = raw.getUnsigned(3);
		data = ByteBlock.empty();
		if (n == 4)
			return;
		int b4 = raw.getUnsigned(4);
		if (n == 5) {
			le = b4 == 0 ? 256 : b4;
		} else if (b4 != 0) {
			Check.that(n == 5 + b4 || n == 6 + b4, 0x6700);
			data = raw.slice(5, b4);
			if (n == 6 + b4)
				le = raw.getUnsigned(n - 1) == 0 ? 256 : raw.getUnsigned(n - 1);
		} else {
			extended = true;
			Check.that(n >= 7, 0x6700);
			int v = raw.getUnsigned(5) << 8 | raw.getUnsigned(6);
			if (n == 7) {
				le = v == 0 ? 65536 : v;
				return;
			}
			Check.that(v != 0 && (n == 7 + v || n == 9 + v), 0x6700);
			data = raw.slice(7, v);
			if (n == 9 + v) {
				int l = raw.getUnsigned(n - 2) << 8 | raw.getUnsigned(n - 1);
				le = l == 0 ? 65536 : l;
			}
		}
	}

	public int getLc() {
		return data.length();
	}

	public int getLe() {
		return le;
	}

	public ByteBlock toBytes() {
		ByteBlock b = ByteBlock.empty();
		b.appendByte(cla).appendByte(ins).appendByte(p1).appendByte(p2);
		int lc = data.length();
		if (extended) {
			b.appendByte(0);
			if (lc > 0)
				b.appendShort(lc).append(data);
			if (le > 0)
				b.appendShort(le);
		} else {
			if (lc > 0)
				b.appendByte(lc).append(data);
			if (le > 0)
				b.appendByte(le);
		}
		return b;
	}

	@Override
	public String toString() {
		return toBytes().toHex();
	}
}
