/*
 * Groups fixed 16-byte values in a jagged array: the first row holds three equal keys, the last
 * row two keys, and each other row one; defaultKey repeats the first row's value.
 */
package app.securechannel;

import app.crypto.ByteBlock;

public class TestVectors
{
	public static ByteBlock[][] vectors = {
		{
			ByteBlock.fromHex("404142434445464748494a4b4c4d4e4f"),
			ByteBlock.fromHex("404142434445464748494a4b4c4d4e4f"),
			ByteBlock.fromHex("404142434445464748494a4b4c4d4e4f")
		},{
			ByteBlock.fromHex("00112233445566778899AABBCCDDEEFF")
		},{
			ByteBlock.fromHex("01010101010101010101010101010101")
		},{
			ByteBlock.fromHex("47454D5850524553534F53414D504C45")
		},{
			ByteBlock.fromHex("FE26675E61405D9E8326C7AD8343086E")
		},{
			ByteBlock.fromHex("303132333435363738393A3B3C3D3E3F"), ByteBlock.fromHex("404142434445464748494a4b4c4d4e4f")
		}
	};

	public final static ByteBlock defaultKey = ByteBlock.fromHex("404142434445464748494a4b4c4d4e4f");
}
