// Stands in for the outside library type platform.core.crypto.signature.scheme.impl.SigningAlgorithm:
// ECDSA on NIST P-256 through the JDK.
package platform.core.crypto.signature.scheme.impl;

import app.crypto.ByteBlock;
import app.crypto.Check;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * ECDSA over P-256 (secp256r1) on a given 32-byte digest, signatures as 64-byte r||s. Private keys
 * are 32 bytes; public keys are read as 33-byte compressed or 65-byte uncompressed points and
 * written uncompressed (04||X||Y).
 */
public class SigningAlgorithm {
	private final ECParameterSpec spec;
	private final BigInteger p;

	public SigningAlgorithm() {
		try {
			AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
			ap.init(new ECGenParameterSpec("secp256r1"));
			spec = ap.getParameterSpec(ECParameterSpec.class);
		} catch (GeneralSecurityException e) {
			throw new Check(e);
		}
		p = ((java.security.spec.ECFieldFp) spec.getCurve().getField()).getP();
	}

	/** A fresh key pair: {private key (32 B), public key (65 B)}. */
	public ByteBlock[] generateKeys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(spec);
			java.security.KeyPair kp = g.generateKeyPair();
			return new ByteBlock[]{fixed(((ECPrivateKey) kp.getPrivate()).getS()),
					encode(((ECPublicKey) kp.getPublic()).getW())};
		} catch (GeneralSecurityException e) {
			throw new Check(e);
		}
	}

	/** The uncompressed public key (65 B) of a 32-byte private key. */
	public ByteBlock publicKeyOf(ByteBlock privateKey) {
		BigInteger s = new BigInteger(1, privateKey.toByteArray());
		Check.require(privateKey.length() == 32 && s.signum() > 0 && s.compareTo(spec.getOrder()) < 0, "Wrong private key");
		ECPoint r = ECPoint.POINT_INFINITY;
		for (int i = s.bitLength() - 1; i >= 0; i--) {
			r = add(r, r);
			if (s.testBit(i))
				r = add(r, spec.getGenerator());
		}
		return encode(r);
	}

	public ByteBlock sign(ByteBlock privateKey, ByteBlock hash) {
		try {
			Signature sig = Signature.getInstance("NONEwithECDSAinP1363Format");
			sig.initSign(KeyFactory.getInstance("EC").generatePrivate(
					new ECPrivateKeySpec(new BigInteger(1, privateKey.toByteArray()), spec)));
			sig.update(hash.toByteArray());
			return new ByteBlock(sig.sign());
		} catch (GeneralSecurityException e) {
			throw new Check(e);
		}
	}

	/** False for a wrong signature, also for one of the wrong size. */
	public boolean verify(ByteBlock publicKey, ByteBlock hash, ByteBlock signature) {
		if (signature.length() != 64)
			return false;
		try {
			Signature sig = Signature.getInstance("NONEwithECDSAinP1363Format");
			sig.initVerify(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(decode(publicKey), spec)));
			sig.update(hash.toByteArray());
			return sig.verify(signature.toByteArray());
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** Reads 02/03||X (decompressed: y^2 = x^3 + ax + b, y = rhs^((p+1)/4) as p = 3 mod 4) or 04||X||Y. */
	public ECPoint decode(ByteBlock key) {
		int prefix = key.isEmpty() ? 0 : key.getUnsigned(0);
		Check.require((key.length() == 33 && (prefix == 2 || prefix == 3)) || (key.length() == 65 && prefix == 4), "Wrong public key format");
		BigInteger x = new BigInteger(1, key.slice(1, 32).toByteArray());
		BigInteger rhs = x.pow(3).add(spec.getCurve().getA().multiply(x)).add(spec.getCurve().getB()).mod(p);
		BigInteger y;
		if (prefix == 4) {
			y = new BigInteger(1, key.slice(33, 32).toByteArray());
		} else {
			y = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
			if (y.testBit(0) != (prefix == 3))
				y = p.subtract(y).mod(p);
		}
		Check.require(y.multiply(y).mod(p).equals(rhs), "Public key is not on the curve");
		return new ECPoint(x, y);
	}

	public ByteBlock encode(ECPoint w) {
		ByteBlock b = ByteBlock.fromHex("04");
		b.append(fixed(w.getAffineX()));
		b.append(fixed(w.getAffineY()));
		return b;
	}

	// Affine point addition (and doubling) on the curve
	private ECPoint add(ECPoint a, ECPoint b) {
		if (a == ECPoint.POINT_INFINITY)
			return b;
		if (b == ECPoint.POINT_INFINITY)
			return a;
		BigInteger x1 = a.getAffineX(), y1 = a.getAffineY(), x2 = b.getAffineX(), y2 = b.getAffineY();
		BigInteger slope;
		if (x1.equals(x2)) {
			if (!y1.equals(y2) || y1.signum() == 0)
				return ECPoint.POINT_INFINITY;
			slope = x1.pow(2).multiply(BigInteger.valueOf(3)).add(spec.getCurve().getA())
					.multiply(y1.shiftLeft(1).modInverse(p)).mod(p);
		} else {
			slope = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p);
		}
		BigInteger x3 = slope.pow(2).subtract(x1).subtract(x2).mod(p);
		return new ECPoint(x3, slope.multiply(x1.subtract(x3)).subtract(y1).mod(p));
	}

	// Unsigned big-endian in 32 bytes
	private static ByteBlock fixed(BigInteger v) {
		byte[] b = v.toByteArray();
		ByteBlock out = ByteBlock.allocate(32);
		int n = Math.min(b.length, 32);
		out.put(32 - n, b, b.length - n, n);
		return out;
	}
}
