// Stand-in for the library type common.data.codec.PayloadBuilder: a QR payload of fields, each a 2-byte big-endian
// length and its bytes, as given: a string as its UTF-8 bytes, a long as 8 bytes big-endian. PayloadReader reads them
// back in the same order and types.
package common.data.codec;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.nio.charset.StandardCharsets;

public class PayloadBuilder {
	private final ByteBlock out = ByteBlock.empty();

	private PayloadBuilder put(byte[] b) {
		Check.require(b.length <= 0xFFFF, "Payload field too long");
		out.appendShort(b.length).append(b);
		return this;
	}

	public PayloadBuilder putString(String s) { return put(s.getBytes(StandardCharsets.UTF_8)); }
	public PayloadBuilder putLong(long v) { return put(ByteBlock.fromLong(v, 8).toByteArray()); }

	public ByteBlock build() { return out.clone(); }
}
