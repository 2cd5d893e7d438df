package team.sls.digrass.wallet;

import platform.core.ByteBlock;

/**
 * Signs arbitrary bytes. Request classes pass their signable payload and store the returned
 * signature.
 */
public interface DataSigner {
	ByteBlock sign(ByteBlock value);
}
