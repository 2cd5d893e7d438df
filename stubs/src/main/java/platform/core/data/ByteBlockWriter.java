// Stand-in for the library serializer platform.core.data.ByteBlockWriter (fields appended to a ByteBlock;
// ByteBlockReader reads them back). Layout: int 4 bytes and long 8 bytes big-endian, boolean 1 byte,
// a block (bytes, string as UTF-8, nested record) as a 4-byte length then its bytes (length -1 for null),
// a list as a 4-byte count then its items.
package platform.core.data;

import app.crypto.ByteBlock;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import lib.core.codec.Stateful;

public class ByteBlockWriter {
	private final ByteBlock out = ByteBlock.empty();

	public ByteBlockWriter write(int v) { out.appendInt(v); return this; }
	public ByteBlockWriter write(long v) { out.appendLong(v); return this; }
	public ByteBlockWriter write(boolean v) { out.appendByte(v ? 1 : 0); return this; }

	public ByteBlockWriter write(ByteBlock b) {
		if (b == null) return write(-1);
		write(b.length());
		out.append(b);
		return this;
	}

	public ByteBlockWriter write(byte[] b) { return write(b == null ? null : ByteBlock.wrap(b)); }
	public ByteBlockWriter write(String s) { return write(s == null ? null : s.getBytes(StandardCharsets.UTF_8)); }
	/** A nested record, as the block of its byte form. */
	public ByteBlockWriter write(ByteBlockConvertible o) { return write(o.toByteBlock()); }

	public ByteBlockWriter write(ByteBlock[] blocks) {
		write(blocks.length);
		for (ByteBlock b : blocks) write(b);
		return this;
	}

	public ByteBlockWriter write(Collection<ByteBlock> blocks) { return write(blocks.toArray(new ByteBlock[0])); }

	public ByteBlockWriter writeStrings(Collection<String> strings) {
		write(strings.size());
		for (String s : strings) write(s);
		return this;
	}

	public ByteBlockWriter writeInt(int v) { return write(v); }
	public ByteBlockWriter writeBytes(ByteBlock b) { return write(b); }
	public ByteBlockWriter writeBlock(ByteBlock b) { return write(b); }
	/** A saved state, as the block of its snapshot. */
	public ByteBlockWriter writeState(Stateful s) { return write(s.snapshot()); }

	public ByteBlockWriter add(int v) { return write(v); }
	public ByteBlockWriter add(long v) { return write(v); }
	public ByteBlockWriter add(String s) { return write(s); }
	public ByteBlockWriter add(byte[] b) { return write(b); }
	public ByteBlockWriter add(ByteBlock b) { return write(b); }
	public ByteBlockWriter add(ByteBlock[] blocks) { return write(blocks); }

	/** A copy of what was written. */
	public ByteBlock toByteBlock() { return out.clone(); }
	public ByteBlock toBytes() { return toByteBlock(); }
	public ByteBlock getBytes() { return toByteBlock(); }
	public ByteBlock build() { return toByteBlock(); }
}
