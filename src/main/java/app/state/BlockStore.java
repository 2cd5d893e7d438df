/*
 * Wraps one public, initially empty HashMap from Integer keys to ByteBlock values.
 */
package app.state;

import app.crypto.ByteBlock;
import java.util.HashMap;
import java.util.Map;

public class BlockStore 
{
	public Map<Integer, ByteBlock> values = new HashMap();	
	
}
