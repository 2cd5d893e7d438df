package app.card.emulator.keys;

import app.crypto.ByteBlock;
import app.securechannel.TestVectors;

/** Keys a fresh emulated card starts with. */
public class KeyDefaults {
	/** The GlobalPlatform test key 404142..4F, used for ENC, MAC and DEK alike. */
	public static final ByteBlock DEFAULT_KEY = TestVectors.defaultKey;
}
