package app.mifare;

import app.crypto.ByteBlock;
import app.crypto.Check;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ByteBlockReader;
import lib.core.codec.Stateful;

public class MifareCard implements Stateful
{
	private ByteBlock memory;
	private ByteBlock uid;
	
	/**
	 * capacity counts sectors of four 16-byte blocks, so 16 sectors give 1024 bytes.
	 */
	public MifareCard(int capacity, ByteBlock uid)
	{
		Check.require(capacity >= 0, "Mifare sectors number must be >= 0");
		Check.require(uid.length() == 4 || uid.length() == 7, "Mifare UID must be 4 or 7 bytes length");
		
		this.uid = uid.clone();
		memory = new ByteBlock(capacity * 4 * 16);
		
		// the last block of every 64-byte sector gets the default trailer
		for(int i = 0; i < memory.length(); i+=64)
			memory.put(i + 48, MifareKeys.defaultBlock, 0, 16);
		
		// The UID fills the start of block 0 and the rest of that block stays zero.
		if(capacity > 0)
			memory.put(0, uid, 0, uid.length());
	}
	
	@Override
	public Stateful restore(ByteBlock b, int pos)
	{
		// Fields are read back in the order snapshot writes them: memory, then uid.
		ByteBlockReader reader = new ByteBlockReader(b, pos);
		
		memory = reader.readBlock();
		uid = reader.readBlock();
		
		return this;
	}
	
	@Override
	public ByteBlock snapshot()
	{
		ByteBlockWriter result = new ByteBlockWriter();
		result.writeBlock(memory);
		result.writeBlock(uid);
		return result.getBytes();
	}
}
