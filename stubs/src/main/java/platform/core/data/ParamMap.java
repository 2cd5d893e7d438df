// Stand-in for the scrambled library map of named parameters, platform.core.data.ParamMap.
// An ordered map whose text form is JSON: new ParamMap(String) reads what toString() writes.
// ByteBlock values are written as hex strings; numbers as JSON integers.
package platform.core.data;

import app.crypto.ByteBlock;
import app.crypto.Check;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamMap {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public ParamMap() { }

	/** Parses the JSON text of an object; throws Check on malformed text. */
	public ParamMap(String json) {
		Object v = Json.parse(json);
		Check.require(v instanceof ParamMap, "Not a JSON object");
		values.putAll(((ParamMap) v).values);
	}

	public ParamMap setParam(String key, ByteBlock value) { values.put(key, value); return this; }
	public ParamMap setParam(String key, long value) { values.put(key, value); return this; }
	public ParamMap setParam(String key, boolean value) { values.put(key, value); return this; }
	/** Strings, nested ParamMap / ParamArray, boxed numbers, ByteBlock, or null. */
	public ParamMap setParam(String key, Object value) { values.put(key, value instanceof Integer ? Long.valueOf((Integer) value) : value); return this; }
	public ParamMap setIntParam(String key, int value) { values.put(key, (long) value); return this; }

	public ParamMap put(String key, ByteBlock value) { return setParam(key, value); }
	public ParamMap put(String key, long value) { return setParam(key, value); }
	public ParamMap put(String key, boolean value) { return setParam(key, value); }
	public ParamMap put(String key, Object value) { return setParam(key, value); }

	public boolean has(String key) { return values.containsKey(key); }
	public Set<String> keys() { return values.keySet(); }
	public Object get(String key) { return values.get(key); }
	public ParamMap remove(String key) { values.remove(key); return this; }

	/** A block, or a hex string parsed into one; null when absent or null. */
	public ByteBlock getBlockParam(String key) { return toBlock(values.get(key)); }
	public ByteBlock getByteBlock(String key) { return getBlockParam(key); }
	public ByteBlock getBytes(String key) { return getBlockParam(key); }

	/** The string (a block gives its hex); null when absent or null. */
	public String getStringParam(String key) { return toText(values.get(key)); }
	public String getString(String key) { return getStringParam(key); }

	public long getLongParam(String key) { return toNumber(key).longValue(); }
	public long getLong(String key) { return getLongParam(key); }
	public int getIntParam(String key) { return toNumber(key).intValue(); }
	public int getInt(String key) { return getIntParam(key); }

	public boolean getBooleanParam(String key) {
		Object v = values.get(key);
		if (v instanceof String) return Boolean.parseBoolean((String) v);
		Check.require(v instanceof Boolean, "No boolean param " + key);
		return (Boolean) v;
	}
	public boolean getBoolean(String key) { return getBooleanParam(key); }

	/** The nested map; null when absent. */
	public ParamMap getMapParam(String key) {
		Object v = values.get(key);
		return v instanceof String ? new ParamMap((String) v) : (ParamMap) v;
	}
	public ParamMap getMap(String key) { return getMapParam(key); }

	/** The nested array; an empty one when absent. */
	public ParamArray getArrayParam(String key) {
		Object v = values.get(key);
		return v == null ? new ParamArray() : (ParamArray) v;
	}
	public ParamArray getArray(String key) { return getArrayParam(key); }

	private Number toNumber(String key) {
		Object v = values.get(key);
		if (v instanceof String) return Long.parseLong((String) v);
		Check.require(v instanceof Number, "No number param " + key);
		return (Number) v;
	}

	static ByteBlock toBlock(Object v) {
		if (v == null) return null;
		if (v instanceof ByteBlock) return (ByteBlock) v;
		return ByteBlock.fromHex(v.toString());
	}

	static String toText(Object v) {
		return v == null ? null : v.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Json.write(this, sb);
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ParamMap && toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	/** A small JSON reader and writer for ParamMap / ParamArray. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		static Object parse(String text) {
			Check.require(text != null, "No JSON text");
			Json p = new Json(text);
			Object v = p.value();
			p.skip();
			Check.require(p.i == text.length(), "Trailing JSON text at " + p.i);
			return v;
		}

		private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		private char next() {
			skip();
			Check.require(i < s.length(), "Unexpected end of JSON");
			return s.charAt(i);
		}

		private void expect(char c) {
			Check.require(next() == c, "Expected '" + c + "' at " + i);
			i++;
		}

		private Object value() {
			char c = next();
			if (c == '{') {
				i++;
				ParamMap m = new ParamMap();
				if (next() == '}') { i++; return m; }
				do {
					String key = string();
					expect(':');
					m.values.put(key, value());
				} while (comma());
				expect('}');
				return m;
			}
			if (c == '[') {
				i++;
				ParamArray a = new ParamArray();
				if (next() == ']') { i++; return a; }
				do { a.add(value()); } while (comma());
				expect(']');
				return a;
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return true; }
			if (s.startsWith("false", i)) { i += 5; return false; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String num = s.substring(start, i);
			Check.require(!num.isEmpty(), "Bad JSON value at " + start);
			try {
				return num.matches("-?[0-9]+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
			} catch (NumberFormatException e) {
				throw new Check("Bad JSON number " + num);
			}
		}

		private boolean comma() {
			if (next() != ',') return false;
			i++;
			return true;
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				Check.require(i < s.length(), "Unterminated JSON string");
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				Check.require(i < s.length(), "Unterminated JSON string");
				char e = s.charAt(i++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						Check.require(i + 4 <= s.length(), "Bad JSON escape");
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default: sb.append(e);
				}
			}
		}

		static void write(Object v, StringBuilder sb) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof ParamMap) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((ParamMap) v).values.entrySet()) {
					if (!first) sb.append(',');
					first = false;
					quote(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (v instanceof ParamArray) {
				sb.append('[');
				List<Object> items = ((ParamArray) v).items;
				for (int k = 0; k < items.size(); k++) {
					if (k > 0) sb.append(',');
					write(items.get(k), sb);
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof ByteBlock) {
				quote(((ByteBlock) v).toHex(), sb);
			} else if (v instanceof Iterable) {
				ParamArray a = new ParamArray();
				for (Object o : (Iterable<?>) v) a.add(o);
				write(a, sb);
			} else {
				quote(v.toString(), sb);
			}
		}

		private static void quote(String str, StringBuilder sb) {
			sb.append('"');
			for (int k = 0; k < str.length(); k++) {
				char c = str.charAt(k);
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c == '\n') sb.append("\\n");
				else if (c == '\r') sb.append("\\r");
				else if (c == '\t') sb.append("\\t");
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

}
