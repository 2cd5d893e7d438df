/*
 * Returns a signature over the given bytes; the request classes call it from their sign methods.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;

public interface DataSigner {
	ByteBlock sign(ByteBlock value);
}
