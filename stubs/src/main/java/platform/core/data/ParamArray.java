// Stand-in for the scrambled library array of parameters (platform.core.data.ParamArray): the JSON
// array inside a ParamMap. Blocks are kept as given and read back as hex strings by stringAt.
package platform.core.data;

import app.crypto.ByteBlock;

import java.util.ArrayList;
import java.util.List;

public class ParamArray {
	final List<Object> items = new ArrayList<>();

	public int count() { return items.size(); }
	public int size() { return items.size(); }

	public ParamArray add(Object value) { items.add(value instanceof Integer ? Long.valueOf((Integer) value) : value); return this; }
	public ParamArray put(String value) { return add(value); }
	public ParamArray put(ParamMap value) { return add(value); }
	public ParamArray putBlock(ByteBlock value) { return add(value); }

	public Object get(int i) { return items.get(i); }
	public String stringAt(int i) { return ParamMap.toText(items.get(i)); }
	public ByteBlock blockAt(int i) { return ParamMap.toBlock(items.get(i)); }
	public long longAt(int i) { return ((Number) items.get(i)).longValue(); }
	public ParamMap mapAt(int i) { return (ParamMap) items.get(i); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		ParamMap.Json.write(this, sb);
		return sb.toString();
	}
}
