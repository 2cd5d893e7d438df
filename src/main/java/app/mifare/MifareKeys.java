/*
 * Holds fixed key material for Mifare sectors; defaultBlock is built by joining the string forms
 * of transportKey, accessConditions and transportKey, in that order.
 */
package app.mifare;

import app.crypto.ByteBlock;

public final class MifareKeys
{
	public static final ByteBlock transportKey = ByteBlock.fromHex("FF FF FF FF FF FF");
	public static final ByteBlock accessConditions = ByteBlock.fromHex("FF 07 80 00");
	public static final ByteBlock defaultBlock = ByteBlock.fromHex("" + transportKey + accessConditions + transportKey);
	public static final ByteBlock testKey = ByteBlock.fromHex("0B54570745FE3AE7");
}
