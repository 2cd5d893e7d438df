// Stands in for the outside library type lib.base.crypto.sign.SignatureVerifier: a key holder that signs and
// verifies digests.
package lib.base.crypto.sign;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

/** Signs 32-byte digests with its private key and verifies them against its public key. */
public class SignatureVerifier {
	private final SigningAlgorithm algorithm;
	private ByteBlock privateKey;
	private ByteBlock publicKey;

	public SignatureVerifier(SigningAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	public SignatureVerifier generateKeys() {
		ByteBlock[] keys = algorithm.generateKeys();
		privateKey = keys[0];
		publicKey = keys[1];
		return this;
	}

	/** 32 bytes. */
	public ByteBlock getPrivateKey() {
		Check.require(privateKey != null, "No private key");
		return privateKey.clone();
	}

	/** Also sets the public key that belongs to it. */
	public SignatureVerifier setPrivateKey(ByteBlock key) {
		publicKey = algorithm.publicKeyOf(key);
		privateKey = key.clone();
		return this;
	}

	/** 65 bytes, 04||X||Y. */
	public ByteBlock getPublicKey() {
		Check.require(publicKey != null, "No public key");
		return publicKey.clone();
	}

	/** A key to verify with: 33 bytes compressed (02/03||X) or 65 bytes uncompressed. */
	public SignatureVerifier setPublicKey(ByteBlock key) {
		publicKey = algorithm.encode(algorithm.decode(key));
		privateKey = null;
		return this;
	}

	/** The public key (65 B) followed by its own signature over SHA-256 of it (64 B). */
	public ByteBlock getCertificate() {
		ByteBlock key = getPublicKey();
		return ByteBlock.concat(key, sign(new HashComputer().compute(key)));
	}

	/** 64-byte r||s over the digest. */
	public ByteBlock sign(ByteBlock hash) {
		Check.require(privateKey != null, "No private key");
		return algorithm.sign(privateKey, hash);
	}

	public boolean verify(ByteBlock hash, ByteBlock signature) {
		return algorithm.verify(getPublicKey(), hash, signature);
	}
}
