// Stand-in for the library interface lib.core.codec.Stateful:
// an object whose state is saved to bytes and restored from them.
package lib.core.codec;

import app.crypto.ByteBlock;

public interface Stateful {
	/** Replaces the state with the one saved in b from pos on; returns this. */
	Stateful restore(ByteBlock b, int pos);

	/** The state as bytes that restore(b, 0) reads back. */
	ByteBlock snapshot();

	default Stateful load(ByteBlock b) {
		return restore(b, 0);
	}
}
