// Stand-in for the library type common.data.codec.PayloadBuilder: a QR payload of text fields, each a 2-byte
// big-endian length and its UTF-8 text. Bytes travel as hex text and numbers as decimal text, so PayloadReader
// reads any field back as a string.
package common.data.codec;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.nio.charset.StandardCharsets;

public class PayloadBuilder {
	private final ByteBlock out = ByteBlock.empty();

	public PayloadBuilder putString(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		Check.require(b.length <= 0xFFFF, "Payload field too long");
		out.appendShort(b.length).append(b);
		return this;
	}

	public PayloadBuilder putBytes(byte[] b) { return putString(ByteBlock.wrap(b).toHex()); }
	public PayloadBuilder putLong(long v) { return putString(Long.toString(v)); }

	public ByteBlock build() { return out.clone(); }
}
