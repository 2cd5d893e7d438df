/*
 * Holds one data item keyed by a DGI that DgiRange accepts, together with a clone of its value, a
 * constructed flag and a label.
 */
package app.ixbevio;

import app.crypto.ByteBlock;
import app.crypto.Check;
import core.util.DgiRange;

public final class DataObject {

	public final ByteBlock value;

	public int tag;
	public boolean constructed;
	public String label;

	public DataObject(int dgi, ByteBlock value, boolean constructed, String label) {
		Check.require(DgiRange.contains(dgi), "Too large DGI, more than 2 bytes");

		tag = dgi;
		this.value = value.clone();
		this.label = label;
		this.constructed = constructed;
	}
}
