// Stand-in for the library type lib.core.codec.Tlv: BER-TLV encoding (ISO 7816-4 / GlobalPlatform) of a tag and value.
package lib.core.codec;

import app.crypto.ByteBlock;

public class Tlv {
	public final int tag;
	public final ByteBlock value;

	public Tlv(int tag, ByteBlock value) {
		this.tag = tag;
		this.value = value;
	}

	/** tag (1, 2 or 3 bytes as its value needs), BER length, then the values concatenated. */
	public static ByteBlock of(int tag, ByteBlock... values) {
		ByteBlock v = ByteBlock.concat(values);
		ByteBlock b = ByteBlock.empty();
		if (tag > 0xFFFF) b.appendByte(tag >>> 16);
		if (tag > 0xFF) b.appendByte(tag >>> 8);
		b.appendByte(tag);
		int n = v.length();
		if (n < 0x80) b.appendByte(n);
		else if (n <= 0xFF) b.appendByte(0x81).appendByte(n);
		else b.appendByte(0x82).appendShort(n);
		return b.append(v);
	}

	public static ByteBlock ofHex(int tag, String hex) {
		return of(tag, ByteBlock.fromHex(hex));
	}
}
