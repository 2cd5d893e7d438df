/*
 * A user's payment order: sender, order number, destination, amount, comment, time and extra info,
 * plus the sender's signature. The signature covers getSignablePayload, which is the same seven
 * fields that toByteBlock writes before the signature. Any field changed after sign therefore no
 * longer matches it. The object moves between a parameter map, used for RPC calls, and a binary
 * block, used when nested in SignedTransfer.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.data.ByteBlockConvertible;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// fields: Sender Address, Order Number, Destination Address, Amount, Comment, Make Time, Extra Client Info, Sender Signature,
public class Transfer implements ByteBlockConvertible {
	public ByteBlock senderAddress = ByteBlock.empty();
	public long orderNumber;
	public ByteBlock destinationAddress = ByteBlock.empty();
	public long amount;
	public String comment;
	public long makeTime;
	public String extraClientInfo = "";
	public ByteBlock senderSignature = ByteBlock.empty();

	/**
	 * Public, so code outside this class can rebuild the exact bytes that were signed. Order
	 * matters, because swapping two fields changes the bytes and so the hash that KeySigner signs.
	 */
	public ByteBlock getSignablePayload() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(senderAddress);
		writer.write(orderNumber);
		writer.write(destinationAddress);
		writer.write(amount);
		writer.write(comment);
		writer.write(makeTime);
		writer.write(extraClientInfo);
		return writer.toByteBlock();
	}

	@Override
	public ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset) {
		// Reads the eight fields in toByteBlock's order; there is no leading type tag to check.
		ByteBlockReader reader = new ByteBlockReader(blk, offset);
		senderAddress = reader.readBlock();
		orderNumber = reader.readLong();
		destinationAddress = reader.readBlock();
		amount = reader.readLong();
		comment = reader.readString();
		makeTime = reader.readLong();
		extraClientInfo = reader.readString();
		senderSignature = reader.readBlock();
		return this;
	}

	public void loadFields(ParamMap params) {
		senderAddress = params.getBlockParam("Sender Address");
		orderNumber = params.getLongParam("Order Number");
		destinationAddress = params.getBlockParam("Destination Address");
		amount = params.getLongParam("Amount");
		comment = params.getStringParam("Comment");
		makeTime = params.getLongParam("Make Time");
		extraClientInfo = params.getStringParam("Extra Client Info");
		senderSignature = params.getBlockParam("Sender Signature");
	}

	public void sign(DataSigner signer) {
		// Overwrites any earlier signature, so set every other field before calling this.
		senderSignature = signer.sign(getSignablePayload());
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		// The keys here match those in loadFields, so the same eight fields round-trip through the
		// two methods.
		params.setParam("Sender Address", senderAddress);
		params.setParam("Order Number", orderNumber);
		params.setParam("Destination Address", destinationAddress);
		params.setParam("Amount", amount);
		params.setParam("Comment", comment);
		params.setParam("Make Time", makeTime);
		params.setParam("Extra Client Info", extraClientInfo);
		params.setParam("Sender Signature", senderSignature);
		return params;
	}

	@Override
	public ByteBlock toByteBlock() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(senderAddress);
		writer.write(orderNumber);
		writer.write(destinationAddress);
		writer.write(amount);
		writer.write(comment);
		writer.write(makeTime);
		writer.write(extraClientInfo);
		writer.write(senderSignature);
		return writer.toByteBlock();
	}

}
