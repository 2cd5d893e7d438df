/*
 * Holds an account record: the user's address, a nested signed UserInfo, a time, extra info, and
 * server key and signature fields. It is filled either from a binary block through fromByteBlock
 * or from the parameter map an RPC reply carries through loadFields. It is written back out only
 * as a binary block, through toByteBlock.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import app.crypto.Check;
import platform.core.data.ByteBlockConvertible;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// rectype = -1126240255
public class AccountInfo implements ByteBlockConvertible {
	public ByteBlock address = ByteBlock.empty();
	public UserInfo userInfo = new UserInfo();
	public long makeTime;
	public String extraServerInfo = "";
	public ByteBlock serverPublicKey = ByteBlock.empty();
	public ByteBlock serverSignature = ByteBlock.empty();

	@Override
	public ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset) {
		ByteBlockReader reader = new ByteBlockReader(blk, offset);
		// The block must start with the same record-type integer that toByteBlock writes first.
		// Otherwise Check.require rejects it before any field is read.
		Check.require(reader.readInt() == -1126240255, "Wrong record type");
		address = reader.readBlock();
		userInfo = reader.readObject(UserInfo.class);
		makeTime = reader.readLong();
		extraServerInfo = reader.readString();
		serverPublicKey = reader.readBlock();
		serverSignature = reader.readBlock();
		return this;
	}

	public void loadFields(ParamMap params) {
		userInfo = new UserInfo();
		// The user data arrives as its own nested map under "User Request", not as flat keys
		// beside the other fields.
		userInfo.loadFields(params.getMapParam("User Request"));
		address = params.getBlockParam("User Address");
		makeTime = params.getLongParam("Make Time");
		extraServerInfo = params.getStringParam("Extra Server Info");
		serverPublicKey = params.getBlockParam("Server Public Key");
		serverSignature = params.getBlockParam("Server Signature");
	}

	@Override
	public ByteBlock toByteBlock() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(-1126240255);
		writer.write(address);
		writer.write(userInfo);
		writer.write(makeTime);
		writer.write(extraServerInfo);
		writer.write(serverPublicKey);
		writer.write(serverSignature);
		return writer.toByteBlock();
	}

}
