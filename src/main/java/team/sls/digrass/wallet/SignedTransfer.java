/*
 * Wraps a user's Transfer together with a time, extra info, and server key and signature fields.
 * The object moves between a binary block and a parameter map, in which the transfer sits as a
 * nested map under "User Request". fromByteBlock reads the fields in exactly the order toByteBlock
 * writes them, so the two must change together. Unlike AccountInfo, no record-type tag is written
 * or checked.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.data.ByteBlockConvertible;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// fields: User Request, Make Time, Extra Server Info, Server Public Key, Server Signature,
public class SignedTransfer implements ByteBlockConvertible {
	public Transfer transfer = new Transfer();
	public long makeTime;
	public String extraServerInfo = "";
	public ByteBlock serverPublicKey = ByteBlock.empty();
	public ByteBlock serverSignature = ByteBlock.empty();

	@Override
	public ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset) {
		ByteBlockReader reader = new ByteBlockReader(blk, offset);
		transfer = reader.readObject(Transfer.class);
		makeTime = reader.readLong();
		extraServerInfo = reader.readString();
		serverPublicKey = reader.readBlock();
		serverSignature = reader.readBlock();
		return this;
	}

	public void loadFields(ParamMap params) {
		transfer = new Transfer();
		// The transfer comes as its own map under "User Request", matching what toRecord writes,
		// so a record made by toRecord loads back through here.
		transfer.loadFields(params.getMapParam("User Request"));
		makeTime = params.getLongParam("Make Time");
		extraServerInfo = params.getStringParam("Extra Server Info");
		serverPublicKey = params.getBlockParam("Server Public Key");
		serverSignature = params.getBlockParam("Server Signature");
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		params.setParam("User Request", transfer.toRecord());
		params.setParam("Make Time", makeTime);
		params.setParam("Extra Server Info", extraServerInfo);
		params.setParam("Server Public Key", serverPublicKey);
		params.setParam("Server Signature", serverSignature);
		return params;
	}

	@Override
	public ByteBlock toByteBlock() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(transfer);
		writer.write(makeTime);
		writer.write(extraServerInfo);
		writer.write(serverPublicKey);
		writer.write(serverSignature);
		return writer.toByteBlock();
	}

}
