// Stand-in for the library helper core.util.DgiRange: the range of EMV data grouping identifiers.
package core.util;

public final class DgiRange {
	private DgiRange() {}

	/** A DGI is a two-byte tag: 0000..FFFF. */
	public static boolean contains(int dgi) {
		return dgi >= 0 && dgi <= 0xFFFF;
	}
}
