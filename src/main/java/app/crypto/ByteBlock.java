package app.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A growable byte buffer. Equality and hash code go by content, so it serves as a map key. Its text
 * form (toString, toHex) is upper-case hex that fromHex / new ByteBlock(String) read back.
 */
public class ByteBlock implements Cloneable
{
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private byte[] buf;
	private int len;

	public ByteBlock() { this(0); }

	/** n zero bytes. */
	public ByteBlock(int n) { buf = new byte[Math.max(n, 16)]; len = n; }

	public ByteBlock(byte[] bytes) { this(bytes, 0, bytes.length); }

	public ByteBlock(byte[] bytes, int off, int n) { this(n); System.arraycopy(bytes, off, buf, 0, n); }

	public ByteBlock(ByteBlock other) { this(other.buf, 0, other.len); }

	/** Parses hex; spaces and other separators between digit pairs are skipped. */
	public ByteBlock(String hex) { this(); appendHex(hex); }

	public static ByteBlock empty() { return new ByteBlock(); }
	/** n zero bytes. */
	public static ByteBlock allocate(int n) { return new ByteBlock(n); }
	public static ByteBlock filled(int n, int value) { ByteBlock b = allocate(n); Arrays.fill(b.buf, 0, n, (byte) value); return b; }
	public static ByteBlock wrap(byte[] bytes) { return new ByteBlock(bytes); }
	public static ByteBlock fromHex(String hex) { return new ByteBlock(hex); }

	/** v big-endian in n bytes; n = 0 takes the fewest bytes that hold v (at least one). */
	public static ByteBlock fromLong(long v, int n) {
		if (n == 0) {
			n = 1;
			while (n < 8 && (v >>> (8 * n)) != 0) n++;
		}
		ByteBlock b = allocate(n);
		for (int i = n - 1, s = 0; i >= 0; i--, s += 8) b.buf[i] = s < 64 ? (byte) (v >>> s) : 0;
		return b;
	}

	public static ByteBlock concat(ByteBlock... parts) {
		ByteBlock b = new ByteBlock();
		for (ByteBlock p : parts) b.append(p);
		return b;
	}

	// ---- size ----

	public int length() { return len; }
	public boolean isEmpty() { return len == 0; }

	public ByteBlock reserve(int n) { if (n > buf.length) buf = Arrays.copyOf(buf, Math.max(n, buf.length * 2)); return this; }

	/** Sets the length; new bytes are zero. */
	public ByteBlock setLength(int n) {
		reserve(n);
		if (n > len) Arrays.fill(buf, len, n, (byte) 0);
		len = n;
		return this;
	}
	public ByteBlock truncate(int n) { return setLength(Math.min(n, len)); }
	public ByteBlock clear() { return setLength(0); }

	// ---- writing ----

	public ByteBlock copyFrom(ByteBlock src) { return copyFrom(src, 0, src.len); }
	/** this := src[off .. off+n). */
	public ByteBlock copyFrom(ByteBlock src, int off, int n) {
		check(src, off, n);
		byte[] b = Arrays.copyOfRange(src.buf, off, off + n);
		len = 0;
		return append(b);
	}

	public ByteBlock append(ByteBlock b) { return append(b.buf, 0, b.len); }
	public ByteBlock append(byte[] b) { return append(b, 0, b.length); }
	public ByteBlock append(byte[] b, int off, int n) {
		reserve(len + n);
		System.arraycopy(b, off, buf, len, n);
		len += n;
		return this;
	}
	public ByteBlock appendByte(int v) { reserve(len + 1); buf[len++] = (byte) v; return this; }
	public ByteBlock appendShort(int v) { return append(fromLong(v & 0xFFFF, 2)); }
	public ByteBlock appendInt(int v) { return append(fromLong(v & 0xFFFFFFFFL, 4)); }
	public ByteBlock appendLong(long v) { return append(fromLong(v, 8)); }
	public ByteBlock appendHex(String hex) {
		int hi = -1;
		for (int i = 0; i < hex.length(); i++) {
			int d = Character.digit(hex.charAt(i), 16);
			if (d < 0) {
				if (hi >= 0) throw new IllegalArgumentException("Odd hex digit at " + i + ": " + hex);
				continue;
			}
			if (hi < 0) hi = d; else { appendByte(hi << 4 | d); hi = -1; }
		}
		if (hi >= 0) throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		return this;
	}
	/** Appends the UTF-8 bytes of s. */
	public ByteBlock appendString(String s) { return appendString(s, StandardCharsets.UTF_8); }
	public ByteBlock appendString(String s, Charset cs) { return append(s.getBytes(cs)); }
	public ByteBlock appendRandom(int n) { byte[] r = new byte[n]; RANDOM.nextBytes(r); return append(r); }
	/** Replaces the content with n random bytes. */
	public ByteBlock fillRandom(int n) { len = 0; return appendRandom(n); }

	public ByteBlock setByte(int i, int v) { check(i, 1); buf[i] = (byte) v; return this; }
	/** Writes v big-endian at off, growing the block if needed. */
	public ByteBlock putInt(int off, int v) { return put(off, fromLong(v & 0xFFFFFFFFL, 4)); }
	public ByteBlock put(int off, ByteBlock src) { return put(off, src, 0, src.len); }
	/** Writes src[srcOff .. srcOff+n) at off, growing the block if needed. */
	public ByteBlock put(int off, ByteBlock src, int srcOff, int n) { check(src, srcOff, n); return put(off, src.buf, srcOff, n); }
	public ByteBlock put(int off, byte[] src, int srcOff, int n) {
		if (off + n > len) setLength(off + n);
		System.arraycopy(src, srcOff, buf, off, n);
		return this;
	}

	/** XORs b into this byte by byte (over the shorter length). */
	public ByteBlock xor(ByteBlock b) {
		for (int i = 0; i < Math.min(len, b.len); i++) buf[i] ^= b.buf[i];
		return this;
	}

	// ---- reading ----

	public byte getByte(int i) { check(i, 1); return buf[i]; }
	public int getUnsigned(int i) { return getByte(i) & 0xFF; }
	/** 4 bytes big-endian at i. */
	public int getInt(int i) { return (int) getNumber(i, 4); }
	/** 8 bytes big-endian at i. */
	public long getLong(int i) { return getNumber(i, 8); }
	/** The whole block as an unsigned big-endian number. */
	public int toInt() { return (int) getNumber(0, len); }
	public long toLong() { return getNumber(0, len); }
	private long getNumber(int i, int n) {
		check(i, n);
		long v = 0;
		for (int k = 0; k < n; k++) v = v << 8 | (buf[i + k] & 0xFF);
		return v;
	}

	/** A copy of n bytes from off. */
	public ByteBlock slice(int off, int n) { check(off, n); return new ByteBlock(buf, off, n); }
	/** A copy of the first n bytes. */
	public ByteBlock head(int n) { return slice(0, n); }
	/** A copy of the last n bytes. */
	public ByteBlock tail(int n) { return slice(len - n, n); }

	/** The backing array; the data starts at 0 and runs for length() bytes. */
	public byte[] array() { return buf; }
	public byte[] toByteArray() { return Arrays.copyOf(buf, len); }
	/** Writes the bytes to the file at path, replacing it. */
	public void writeToFile(String path) {
		try { java.nio.file.Files.write(java.nio.file.Paths.get(path), toByteArray()); } catch (java.io.IOException e) { throw new Check(e); }
	}

	public String toHex() { return toHex(0); }
	/** Hex; a positive group inserts a space after every group bytes. */
	public String toHex(int group) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			if (group > 0 && i > 0 && i % group == 0) sb.append(' ');
			sb.append(HEX[(buf[i] >> 4) & 15]).append(HEX[buf[i] & 15]);
		}
		return sb.toString();
	}
	/** The bytes decoded as text in cs. */
	public String asString(Charset cs) { return new String(buf, 0, len, cs); }

	public boolean contentEquals(ByteBlock b) { return b != null && Arrays.equals(buf, 0, len, b.buf, 0, b.len); }

	@Override public boolean equals(Object o) { return o instanceof ByteBlock && contentEquals((ByteBlock) o); }

	@Override public int hashCode() {
		int h = 1;
		for (int i = 0; i < len; i++) h = 31 * h + buf[i];
		return h;
	}

	@Override public ByteBlock clone() { return new ByteBlock(this); }

	@Override public String toString() { return toHex(); }

	private void check(int off, int n) { check(this, off, n); }
	private static void check(ByteBlock b, int off, int n) {
		if (off < 0 || n < 0 || off + n > b.len)
			throw new IndexOutOfBoundsException("range " + off + "+" + n + " outside 0.." + b.len);
	}
}
