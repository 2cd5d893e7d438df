// Stands in for the outside library type lib.crypto.ShortKeyCipher:
// single DES with an 8-byte key.
package lib.crypto;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.crypto.aes.BlockPadding;
import app.crypto.aes.CipherMode;
import app.crypto.aes.Padding;

import javax.crypto.Cipher;

/** Single DES (8-byte key); SCP02 encrypts the C-MAC chaining value with it. */
public class ShortKeyCipher {
	private ByteBlock key;

	public ShortKeyCipher(ByteBlock key) {
		setKey(key);
	}

	public ShortKeyCipher setKey(ByteBlock key) {
		Check.require(key.length() == 8, "DES key must be 8 bytes");
		this.key = key.clone();
		return this;
	}

	public ByteBlock encrypt(ByteBlock data, CipherMode mode, Padding padding) {
		ByteBlock msg = data.clone();
		BlockPadding.pad(msg, 8, padding);
		return new ByteBlock(BlockCipher.run("DES", key.toByteArray(), mode, Cipher.ENCRYPT_MODE, msg));
	}
}
