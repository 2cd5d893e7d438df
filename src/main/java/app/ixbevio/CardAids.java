package app.ixbevio;

import app.crypto.ByteBlock;

/**
 * Application identifiers as hex strings, kept as shared constants.
 */
public class CardAids {
	public static final ByteBlock aidFirst = new ByteBlock("A000000003000000");
	public static final ByteBlock aidSecond = new ByteBlock("A0000001510000");
	public static final ByteBlock aidThird = new ByteBlock("A000000004000000");
	public static final ByteBlock aidFourth = new ByteBlock("A000000432554543495344");
	/** The card manager (GlobalPlatform issuer security domain) that a fresh CardApplet answers on. */
	public static final ByteBlock DEFAULT_AID = aidSecond;
}
