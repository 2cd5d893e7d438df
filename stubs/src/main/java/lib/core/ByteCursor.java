// Stand-in for the library type lib.core.ByteCursor: a read position that parsing helpers advance.
package lib.core;

public class ByteCursor {
	public int position;

	public ByteCursor(int position) {
		this.position = position;
	}
}
