// Stand-in for the library helper lib.core.codec.ReaderUtil: lists of one-byte-length-prefixed fields, as in
// GlobalPlatform INSTALL and GET STATUS data.
package lib.core.codec;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.util.ArrayList;
import java.util.List;

public final class ReaderUtil {
	private ReaderUtil() {}

	/** Each part as its length byte followed by its bytes. */
	public static ByteBlock join(ByteBlock[] parts) {
		ByteBlock b = ByteBlock.empty();
		for (ByteBlock p : parts) {
			Check.require(p.length() <= 0xFF, "Field longer than 255 bytes");
			b.appendByte(p.length()).append(p);
		}
		return b;
	}

	/** The inverse of join; a length running past the end fails with 6A80. */
	public static ByteBlock[] split(ByteBlock b) {
		List<ByteBlock> parts = new ArrayList<>();
		for (int p = 0; p < b.length(); ) {
			int n = b.getUnsigned(p++);
			Check.that(p + n <= b.length(), 0x6A80);
			parts.add(b.slice(p, n));
			p += n;
		}
		return parts.toArray(new ByteBlock[0]);
	}
}
