// Stand-in for the library type lib.core.codec.TlvReader: reads the top-level BER-TLV elements of a block.
package lib.core.codec;

import app.crypto.ByteBlock;
import app.crypto.Check;

public class TlvReader {
	private final ByteBlock data;

	public TlvReader(ByteBlock data) {
		this.data = data;
	}

	/** The first top-level element with this tag; a missing tag or a malformed block fails with 6A80. */
	public Tlv find(int tag) {
		int p = 0, n = data.length();
		while (p < n) {
			int t = data.getUnsigned(p++);
			if ((t & 0x1F) == 0x1F) {
				int b;
				do {
					Check.that(p < n, 0x6A80);
					b = data.getUnsigned(p++);
					t = t << 8 | b;
				} while ((b & 0x80) != 0);
			}
			Check.that(p < n, 0x6A80);
			int len = data.getUnsigned(p++);
			if (len > 0x80) {
				int k = len & 0x7F;
				Check.that(k <= 3 && p + k <= n, 0x6A80);
				len = 0;
				for (int i = 0; i < k; i++) len = len << 8 | data.getUnsigned(p++);
			}
			Check.that(p + len <= n, 0x6A80);
			if (t == tag) return new Tlv(t, data.slice(p, len));
			p += len;
		}
		throw new Check(0x6A80);
	}
}
