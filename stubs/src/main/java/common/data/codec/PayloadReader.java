// Stand-in for the library type common.data.codec.PayloadReader: reads the text fields PayloadBuilder wrote.
package common.data.codec;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.nio.charset.StandardCharsets;

public class PayloadReader {
	private final ByteBlock in;
	private int pos;

	public PayloadReader(ByteBlock in) {
		this.in = in;
	}

	/** The next field; fails with a Check when none is left or it is cut short. */
	public String readString() {
		Check.require(pos + 2 <= in.length(), "No more payload fields");
		int n = in.getUnsigned(pos) << 8 | in.getUnsigned(pos + 1);
		Check.require(pos + 2 + n <= in.length(), "Truncated payload field");
		String s = in.slice(pos + 2, n).asString(StandardCharsets.UTF_8);
		pos += 2 + n;
		return s;
	}

	public long readLong() { return Long.parseLong(readString()); }
}
