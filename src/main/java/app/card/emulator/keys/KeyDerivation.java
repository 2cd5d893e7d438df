package app.card.emulator.keys;

import app.crypto.ByteBlock;
import app.securechannel.SecureChannel;

/** SCP02 derivations for the card side, computed as the host side computes them. */
public class KeyDerivation {

	/** Full triple-DES CBC-MAC with ISO 9797-1 method 2 padding (cryptograms). */
	public static ByteBlock derive(ByteBlock key, ByteBlock data) {
		return SecureChannel.cryptogram(key, data);
	}

	/** Session keys for one sequence counter, named by their card-side use. */
	public static class SessionKeys {
		public final ByteBlock encKey, macKey, rmacKey, dekKey;

		public SessionKeys(ByteBlock enc, ByteBlock mac, ByteBlock dek, ByteBlock counter) {
			SecureChannel.SessionKeys k = new SecureChannel.SessionKeys(enc, mac, dek, counter);
			encKey = k.encKey;
			macKey = k.macKey;
			rmacKey = k.rmacKey;
			dekKey = k.dekKey;
		}
	}
}
