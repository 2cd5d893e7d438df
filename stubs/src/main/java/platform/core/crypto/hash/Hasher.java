// Stands in for the outside library interface platform.core.crypto.hash.Hasher.
package platform.core.crypto.hash;

import app.crypto.ByteBlock;

/** A digest function over whole blocks. */
public interface Hasher {
	ByteBlock hash(ByteBlock data);
}
