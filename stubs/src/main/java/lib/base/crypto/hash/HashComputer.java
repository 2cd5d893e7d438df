// Stands in for the outside library type lib.base.crypto.hash.HashComputer: SHA-256.
package lib.base.crypto.hash;

import app.crypto.ByteBlock;
import app.crypto.Check;
import platform.core.crypto.hash.Hasher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256: 32-byte digests. */
public class HashComputer implements Hasher {
	private final MessageDigest digest;

	public HashComputer() {
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new Check(e);
		}
	}

	@Override
	public ByteBlock hash(ByteBlock data) {
		digest.update(data.array(), 0, data.length());
		return new ByteBlock(digest.digest());
	}

	public ByteBlock compute(ByteBlock data) {
		return hash(data);
	}
}
