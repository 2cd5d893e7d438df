/*
 * Implements DataSigner by hashing the input and having a SignatureVerifier engine sign the
 * digest. The engine holds the key, which either generateKeys creates or setPrivateKey loads. Both
 * then copy the engine's keys into the fields that the getters return. Until one of them has run,
 * both getters fail their Check.require.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import platform.core.crypto.hash.Hasher;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

public class KeySigner implements DataSigner {
	private SignatureVerifier engine = new SignatureVerifier(new SigningAlgorithm());
	private Hasher hasher = new HashComputer();
	private ByteBlock privateKey;
	private ByteBlock publicKey;

	@Override
	public synchronized ByteBlock sign(ByteBlock value) {
		ByteBlock digest = hasher.hash(value);
		return engine.sign(digest);
	}

	public KeySigner generateKeys() {
		engine.generateKeys();
		this.privateKey = engine.getPrivateKey();
		this.publicKey = engine.getPublicKey();
		return this;
	}

	public ByteBlock getPrivateKey() {
		Check.require(privateKey != null, "DigrassSigner privateKey not set");
		return privateKey;
	}

	public KeySigner setPrivateKey(ByteBlock privateKey) {
		engine.setPrivateKey(privateKey);
		this.privateKey = privateKey.clone();
		this.publicKey = engine.getPublicKey();
		return this;
	}

	public ByteBlock getPublicKey() {
		Check.require(publicKey != null, "DigrassSigner publicKey not set");
		return publicKey;
	}

}
