// Stands in for the cheque service's card side, the part the virtual-reader (VR) service runs on a card
// (physical over NFC, or the phone's emulated one) and the certificates it signs: as GlobalPlatform host over
// SCP02 with the default key it installs the cheque applet (app.card.SecureChannel) with the issuer key,
// personalises it (card key pair, CardCertificate) and loads cheque books, all signed by the issuer key.
package stub.server;

import app.card.SecureChannel;
import app.card.emulator.keys.KeyDefaults;
import app.crypto.ByteBlock;
import app.crypto.Check;
import app.crypto.aes.Padding;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardAids;
import app.ixbevio.CardChannel;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;
import lib.core.codec.ReaderUtil;
import lib.core.codec.Tlv;
import lib.crypto.BlockCipher;
import lib.crypto.MacMode;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

public class ChequeCardIssuer {
	public final SignatureVerifier issuerKey;
	public final int keyIndex;
	private long nextCheckNumber = 1;

	public ChequeCardIssuer(SignatureVerifier issuerKey, int keyIndex) {
		this.issuerKey = issuerKey;
		this.keyIndex = keyIndex;
	}

	private static ByteBlock send(CardChannel card, int cla, int ins, int p1, int p2, ByteBlock data) {
		return card.transceive(new ApduCommand(cla, ins, p1, p2, data, 256), ApduResponse.ACCEPT_SUCCESS).data;
	}

	private ByteBlock signed(ByteBlock body) {
		return body.append(issuerKey.sign(new HashComputer().compute(body)));
	}

	/** Opens an SCP02 session (level 00) with the card manager using the default keys. */
	public static void openSecureChannel(CardChannel card) {
		ByteBlock key = KeyDefaults.DEFAULT_KEY;
		send(card, 0x00, 0xA4, 0x04, 0x00, CardAids.DEFAULT_AID);
		ByteBlock hostChallenge = ByteBlock.empty().appendRandom(8);
		ByteBlock r = send(card, 0x80, 0x50, 0x00, 0x00, hostChallenge);
		ByteBlock seq = r.slice(12, 2), cardChallenge = r.slice(14, 6);
		app.securechannel.SecureChannel.SessionKeys keys = new app.securechannel.SecureChannel.SessionKeys(key, key, key, seq);
		Check.require(app.securechannel.SecureChannel.cryptogram(keys.encKey, ByteBlock.concat(hostChallenge, seq, cardChallenge))
				.contentEquals(r.slice(20, 8)), "Wrong card cryptogram");
		ByteBlock hostCryptogram = app.securechannel.SecureChannel.cryptogram(keys.encKey, ByteBlock.concat(seq, cardChallenge, hostChallenge));
		ByteBlock mac = new BlockCipher(keys.macKey).mac(ByteBlock.fromHex("8482000010").append(hostCryptogram), Padding.BLOCK, MacMode.FAST);
		send(card, 0x84, 0x82, 0x00, 0x00, ByteBlock.concat(hostCryptogram, mac));
	}

	/** Installs and personalises the cheque applet; returns the card's ASN. */
	public ByteBlock personalize(CardChannel card) {
		openSecureChannel(card);
		ByteBlock issuer = ByteBlock.empty().appendByte(keyIndex).append(issuerKey.getPublicKey());
		send(card, 0x80, 0xE6, 0x0C, 0x00, ReaderUtil.join(new ByteBlock[]{SecureChannel.PACKAGE_AID, SecureChannel.PACKAGE_AID,
				SecureChannel.INSTANCE_AID, ByteBlock.fromHex("00"), Tlv.of(0xC9, issuer), ByteBlock.empty()}));
		send(card, 0x00, 0xA4, 0x04, 0x00, SecureChannel.INSTANCE_AID);
		ByteBlock cardKey = send(card, SecureChannel.CLA, SecureChannel.GENERATE_KEY, 0, 0, null);
		ByteBlock asn = ByteBlock.empty().appendRandom(8);
		// CardCertificate: header, key index, flags, serial (ASN), public key, expiry, hash, nonce, status
		ByteBlock body = ByteBlock.fromHex("44430001").appendByte(keyIndex).appendByte(0).append(asn).append(cardKey)
				.append(ByteBlock.fromHex("2912")).append(new HashComputer().compute(cardKey))
				.append(ByteBlock.empty().appendRandom(16)).appendByte(0);
		send(card, SecureChannel.CLA, SecureChannel.PUT_DATA, 0x01, 0x03, signed(body));
		return asn;
	}

	/** A cheque book of the given value (its bookType) with 100 cheque numbers, signed by the issuer. */
	public synchronized ByteBlock checkBook(long value) {
		ByteBlock bankId = ByteBlock.fromHex("02").append(issuerKey.getPublicKey().slice(1, 32));
		ByteBlock body = ByteBlock.fromHex("44430001").append(bankId).append(ByteBlock.fromLong(value, 8))
				.append(ByteBlock.allocate(32)).append(ByteBlock.empty().appendRandom(32)).append(ByteBlock.fromHex("444752"))
				.appendLong(nextCheckNumber).appendLong(nextCheckNumber + 99).appendByte(100);
		nextCheckNumber += 100;
		return signed(body);
	}

	public void loadCheckBook(CardChannel card, long value) {
		send(card, 0x00, 0xA4, 0x04, 0x00, SecureChannel.INSTANCE_AID);
		send(card, SecureChannel.CLA, SecureChannel.PUT_DATA, 0x01, 0x04, checkBook(value));
	}

	/**
	 * A ValidatorCertificate (218 B) for a terminal: header, key index, flags, 32 zero bytes, its public key
	 * (65 B), key usage, SHA-256 of its wallet address, a nonce, status, and the issuer's signature.
	 */
	public ByteBlock validatorCertificate(ByteBlock address, ByteBlock publicKey) {
		ByteBlock body = ByteBlock.fromHex("56430001").appendByte(keyIndex).appendByte(0).append(ByteBlock.allocate(32))
				.append(new SigningAlgorithm().encode(new SigningAlgorithm().decode(publicKey))).append(ByteBlock.fromHex("0001"))
				.append(new HashComputer().compute(address)).append(ByteBlock.empty().appendRandom(16)).appendByte(0);
		return signed(body);
	}
}
