/*
 * Holds user registration data: type, phone hash, a userPam string, time, public key and extra
 * info, along with the user's own signature over the first six. getSignablePayload and toByteBlock
 * write those fields in the same order, and toByteBlock adds the signature last. loadFields and
 * toRecord use matching keys. hashPhone turns a digits-only phone string into the stored hash.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import platform.core.crypto.hash.Hasher;
import platform.core.data.ByteBlockConvertible;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// fields: User Type, User Phone Hash, User PAM, Make Time, User Public Key, Extra Client Info, User Signature,
public class UserInfo implements ByteBlockConvertible {
	/**
	 * Defaults to 4 unless set; createAccount overwrites it with its own argument.
	 */
	public int userType = 4;
	public ByteBlock userPhoneHash = ByteBlock.empty();
	public String userPam = "";
	public long makeTime;
	public ByteBlock userPublicKey = ByteBlock.empty();
	public String extraClientInfo = "";
	public ByteBlock userSignature = ByteBlock.empty();

	public static ByteBlock hashPhone(String userPhone) {
		// The phone must be digits only and at least one digit long: "0123" passes, while "" or
		// "+12 34" fail. A null argument throws a NullPointerException from matches.
		Check.require(userPhone.matches("[0-9]+"), "Incorrect phone number format. Must contain only [0-9] digits.");
		Hasher hasher = new HashComputer();
		ByteBlock digest = ByteBlock.empty();
		// The phone text is appended to an empty block and the whole block is hashed, so the
		// digest depends only on the digit string.
		digest.appendString(userPhone);
		digest = hasher.hash(digest);
		return digest;
	}

	@Override
	public ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset) {
		ByteBlockReader reader = new ByteBlockReader(blk, offset);
		// userType is read as an int, matching toByteBlock and the setIntParam/getIntParam pair
		// used in the map form.
		userType = reader.readInt();
		userPhoneHash = reader.readBlock();
		userPam = reader.readString();
		makeTime = reader.readLong();
		userPublicKey = reader.readBlock();
		extraClientInfo = reader.readString();
		userSignature = reader.readBlock();
		return this;
	}

	public void loadFields(ParamMap params) {
		userType = params.getIntParam("User Type");
		userPhoneHash = params.getBlockParam("User Phone Hash");
		userPam = params.getStringParam("User PAM");
		makeTime = params.getLongParam("Make Time");
		userPublicKey = params.getBlockParam("User Public Key");
		extraClientInfo = params.getStringParam("Extra Client Info");
		userSignature = params.getBlockParam("User Signature");
	}

	public void sign(DataSigner signer) {
		userSignature = signer.sign(getSignablePayload());
	}

	public ByteBlock getSignablePayload() {
		ByteBlockWriter writer = new ByteBlockWriter();
		// Covers six fields, every one except userSignature, in toByteBlock's order. Changing any
		// of them after sign leaves a signature over the old values.
		writer.write(userType);
		writer.write(userPhoneHash);
		writer.write(userPam);
		writer.write(makeTime);
		writer.write(userPublicKey);
		writer.write(extraClientInfo);
		return writer.toByteBlock();
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		params.setIntParam("User Type", userType);
		params.setParam("User Phone Hash", userPhoneHash);
		params.setParam("User PAM", userPam);
		params.setParam("Make Time", makeTime);
		params.setParam("User Public Key", userPublicKey);
		params.setParam("Extra Client Info", extraClientInfo);
		params.setParam("User Signature", userSignature);
		return params;
	}

	@Override
	public ByteBlock toByteBlock() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(userType);
		writer.write(userPhoneHash);
		writer.write(userPam);
		writer.write(makeTime);
		writer.write(userPublicKey);
		writer.write(extraClientInfo);
		writer.write(userSignature);
		return writer.toByteBlock();
	}

}
