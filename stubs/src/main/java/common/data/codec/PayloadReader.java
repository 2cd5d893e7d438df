// Stand-in for the library type common.data.codec.PayloadReader: reads the fields PayloadBuilder wrote, in order.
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

	/** The next field's bytes; fails with a Check when none is left or it is cut short. */
	private ByteBlock next() {
		Check.require(pos + 2 <= in.length(), "No more payload fields");
		int n = in.getUnsigned(pos) << 8 | in.getUnsigned(pos + 1);
		Check.require(pos + 2 + n <= in.length(), "Truncated payload field");
		ByteBlock field = in.slice(pos + 2, n);
		pos += 2 + n;
		return field;
	}

	public String readString() { return next().asString(StandardCharsets.UTF_8); }

	public long readLong() {
		ByteBlock field = next();
		Check.require(field.length() == 8, "Not a long field");
		return field.getLong(0);
	}
}
