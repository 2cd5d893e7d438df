// Stand-in for the library interface platform.core.data.ByteBlockConvertible: a record with a byte form.
package platform.core.data;

import app.crypto.ByteBlock;

public interface ByteBlockConvertible {
	/** Fills this from the byte form at offset in blk; returns this. */
	ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset);

	/** The byte form that fromByteBlock(b, 0) reads back. */
	ByteBlock toByteBlock();
}
