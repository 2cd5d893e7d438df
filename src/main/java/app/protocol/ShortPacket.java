/*
 * Frames a body behind a 12-byte header of three ints (kind, sequence, body length) and parses it
 * back, so what encode writes is what decode expects.
 */
package app.protocol;

import app.crypto.ByteBlock;

public class ShortPacket
{
	public int kind;
	public int sequence;
	public ByteBlock body;
	
	public ShortPacket()
	{
		this.body = new ByteBlock();
	}
	
	public static void encode(int kind, int sequence, ByteBlock body, ByteBlock out)
	{
		out.clear();
		int bodyLength = body.length();
		out.setLength(12 + bodyLength);
		out.putInt(0, kind);
		out.putInt(4, sequence);
		out.putInt(8, bodyLength);
		out.put(12, body, 0, bodyLength);
	}
	
	public boolean decode(ByteBlock in)
	{
		this.body.clear();
		int len = in.length();
		if (len < 12)
		{
			return false;
		}
		this.kind = in.getInt(0);
		this.sequence = in.getInt(4);
		int bodyLength = in.getInt(8);
		// A length field that disagrees with the remaining bytes, e.g. 5 in a 20-byte input,
		// rejects the packet, though kind and sequence are already overwritten.
		if (bodyLength != len - 12)
		{
			return false;
		}
		if (bodyLength == 0)
		{
			return true;
		}
		this.body.copyFrom(in, 12, bodyLength);
		return true;
	}
	
	public void writeTo(ByteBlock out)
	{
		ShortPacket.encode(this.kind, this.sequence, this.body, out);
	}
}
