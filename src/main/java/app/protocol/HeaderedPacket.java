/*
 * Packs a 16-byte header of four ints (kind, sequence, timestamp, body length) followed by the
 * body into a ByteBlock, and parses that layout back.
 */
package app.protocol;

import app.crypto.ByteBlock;

public class HeaderedPacket
{
	public int kind;
	public int sequence;
	public int timestamp;
	public ByteBlock body;
	
	public HeaderedPacket()
	{
		this.body = new ByteBlock();
	}
	
	public static void encode(int kind, int sequence, int timestamp, ByteBlock body, ByteBlock out)
	{
		out.clear();
		int len = body.length();
		out.setLength(16 + len);
		out.putInt(0, kind);
		out.putInt(4, sequence);
		out.putInt(8, timestamp);
		out.putInt(12, len);
		out.put(16, body, 0, len);
	}
	
	/**
	 * Returns false when the input is shorter than the header or its length field disagrees with
	 * the bytes after it, as with a field of 8 in a 20-byte input; fields read before the check
	 * stay overwritten.
	 */
	public boolean decode(ByteBlock in)
	{
		this.body.clear();
		int len = in.length();
		if (len < 16)
		{
			return false;
		}
		this.kind = in.getInt(0);
		this.sequence = in.getInt(4);
		this.timestamp = in.getInt(8);
		int bodyLength = in.getInt(12);
		if (bodyLength != len - 16)
		{
			return false;
		}
		// An empty body keeps the block cleared above instead of slicing.
		if (bodyLength == 0)
		{
			return true;
		}
		this.body = in.slice(16, bodyLength);
		return true;
	}
	
	public void writeTo(ByteBlock out)
	{
		HeaderedPacket.encode(this.kind, this.sequence, this.timestamp, this.body, out);
	}
}
