// Stand-in for the library deserializer platform.core.data.ByteBlockReader: reads, in order, the fields
// that ByteBlockWriter wrote (layout described there). Reading past the end fails with a Check.
package platform.core.data;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class ByteBlockReader {
	private final ByteBlock in;
	private int pos;

	public ByteBlockReader(ByteBlock in) { this(in, 0); }

	public ByteBlockReader(ByteBlock in, int pos) {
		this.in = in;
		this.pos = pos;
	}

	private void need(int n) {
		Check.require(n >= 0 && pos + n <= in.length(), "Truncated data: need " + n + " bytes at " + pos + " of " + in.length());
	}

	public int readInt() { need(4); int v = in.getInt(pos); pos += 4; return v; }
	public long readLong() { need(8); long v = in.getLong(pos); pos += 8; return v; }
	public long readNumber() { return readLong(); }
	public boolean readBoolean() { need(1); return in.getByte(pos++) != 0; }

	/** A block; null when it was written as null. */
	public ByteBlock readBlock() {
		int n = readInt();
		if (n == -1) return null;
		need(n);
		ByteBlock b = in.slice(pos, n);
		pos += n;
		return b;
	}

	public ByteBlock readBytes() { return readBlock(); }

	public String readString() {
		ByteBlock b = readBlock();
		return b == null ? null : b.asString(StandardCharsets.UTF_8);
	}

	/** A nested record: a new instance of type filled from its block. */
	public <T extends ByteBlockConvertible> T readObject(Class<T> type) {
		ByteBlock b = readBlock();
		try {
			T o = type.getDeclaredConstructor().newInstance();
			o.fromByteBlock(b, 0);
			return o;
		} catch (ReflectiveOperationException e) {
			throw new Check("Cannot create " + type.getName(), e);
		}
	}

	public ByteBlock[] readBlocks() {
		int n = readInt();
		Check.require(n >= 0, "Negative count");
		ByteBlock[] blocks = new ByteBlock[n];
		for (int i = 0; i < n; i++) blocks[i] = readBlock();
		return blocks;
	}

	/** Adds the blocks of a list to out. */
	public void readBlocks(Collection<ByteBlock> out) {
		for (ByteBlock b : readBlocks()) out.add(b);
	}

	/** Adds the strings of a list to out. */
	public void readStrings(Collection<String> out) {
		int n = readInt();
		Check.require(n >= 0, "Negative count");
		for (int i = 0; i < n; i++) out.add(readString());
	}
}
