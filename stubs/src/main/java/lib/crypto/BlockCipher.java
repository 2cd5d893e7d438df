// Stands in for the outside library type lib.crypto.BlockCipher:
// two-key triple DES as used by GlobalPlatform SCP02.
package lib.crypto;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.crypto.aes.BlockPadding;
import app.crypto.aes.CipherMode;
import app.crypto.aes.Padding;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES with a 16-byte key K1||K2 (used as K1 K2 K1); 8-byte blocks, zero IV. */
public class BlockCipher {
	private ByteBlock key;

	public BlockCipher(ByteBlock key) {
		setKey(key);
	}

	public BlockCipher setKey(ByteBlock key) {
		Check.require(key.length() == 16, "3DES key must be 16 bytes");
		this.key = key.clone();
		return this;
	}

	public ByteBlock getKey() {
		return key.clone();
	}

	public ByteBlock encrypt(ByteBlock data, CipherMode mode, Padding padding) {
		ByteBlock msg = data.clone();
		BlockPadding.pad(msg, 8, padding);
		return new ByteBlock(run("DESede", desedeKey(), mode, Cipher.ENCRYPT_MODE, msg));
	}

	public ByteBlock decrypt(ByteBlock data, CipherMode mode, Padding padding) {
		ByteBlock out = new ByteBlock(run("DESede", desedeKey(), mode, Cipher.DECRYPT_MODE, data));
		BlockPadding.unpad(out, 8, padding);
		return out;
	}

	public ByteBlock mac(ByteBlock data, Padding padding, MacMode mode) {
		return mac(data, padding, mode, ByteBlock.allocate(8));
	}

	/** 8-byte CBC-MAC of data padded by padding, chained from icv. */
	public ByteBlock mac(ByteBlock data, Padding padding, MacMode mode, ByteBlock icv) {
		ByteBlock msg = data.clone();
		BlockPadding.pad(msg, 8, padding);
		Check.require(msg.length() % 8 == 0 && icv.length() == 8, "Wrong MAC input length");
		int last = msg.length() - 8;
		ByteBlock chain = icv.clone();
		if (last > 0) {
			byte[] head = mode == MacMode.FAST
					? run("DES", key.head(8).toByteArray(), CipherMode.CBC, Cipher.ENCRYPT_MODE, msg.head(last), icv)
					: run("DESede", desedeKey(), CipherMode.CBC, Cipher.ENCRYPT_MODE, msg.head(last), icv);
			chain = new ByteBlock(head).tail(8);
		}
		chain.xor(msg.tail(8));
		return new ByteBlock(run("DESede", desedeKey(), CipherMode.ECB, Cipher.ENCRYPT_MODE, chain));
	}

	private byte[] desedeKey() {
		return ByteBlock.concat(key, key.head(8)).toByteArray();
	}

	static byte[] run(String alg, byte[] key, CipherMode mode, int op, ByteBlock data) {
		return run(alg, key, mode, op, data, ByteBlock.allocate(8));
	}

	static byte[] run(String alg, byte[] key, CipherMode mode, int op, ByteBlock data, ByteBlock iv) {
		Check.require(data.length() % 8 == 0, "Data must be a multiple of 8 bytes");
		if (data.isEmpty())
			return new byte[0];
		try {
			Cipher c = Cipher.getInstance(alg + "/" + mode.name() + "/NoPadding");
			if (mode == CipherMode.ECB)
				c.init(op, new SecretKeySpec(key, alg));
			else
				c.init(op, new SecretKeySpec(key, alg), new IvParameterSpec(iv.toByteArray()));
			return c.doFinal(data.toByteArray());
		} catch (java.security.GeneralSecurityException e) {
			throw new Check(e);
		}
	}
}
