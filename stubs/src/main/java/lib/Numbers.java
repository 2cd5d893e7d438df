// Stands in for the outside library type lib.Numbers.
package lib;

public class Numbers {
	/** True when v fits one unsigned byte (0..255). */
	public static boolean isU8(int v) {
		return v >= 0 && v <= 255;
	}
}
