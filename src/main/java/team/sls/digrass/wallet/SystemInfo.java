/*
 * Describes a payment system as returned by the admin-info call. It holds names and descriptions,
 * an admin key, money details, per-shard URLs and keys, a list of addresses, an order number, a
 * time, extra info and an admin signature. Like the other records, it converts between a parameter
 * map and a binary block. In the map, the three lists become ParamArrays; in the block, they are
 * list entries.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.ItemList;
import platform.core.data.ByteBlockConvertible;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamArray;
import platform.core.data.ParamMap;

//fields: System Name, Admin Description, Admin Public Key, Money ID, Money Description, Money Picture, 
//Shards URLs, Shards Public Keys, CB Addresses, Order Number, Make Time, Extra Client Info, Admin Signature
public class SystemInfo implements ByteBlockConvertible {
	public String systemName = "";
	public String adminDescription = "";
	public ByteBlock adminPublicKey = ByteBlock.empty();
	public String moneyId = "";
	public String moneyDescription = "";
	public ByteBlock moneyPicture = ByteBlock.empty();
	public ItemList<String> shardUrls = new ItemList<>();
	public ItemList<ByteBlock> shardPublicKeys = new ItemList<>();
	public ItemList<ByteBlock> cbAddresses = new ItemList<>();
	public long orderNumber = 0;
	public long makeTime;
	public String extraClientInfo = "";
	public ByteBlock adminSignature = ByteBlock.empty();

	@Override
	public ByteBlockConvertible fromByteBlock(ByteBlock blk, int offset) {
		// Fields are read in the order toByteBlock writes them. With no leading type tag,
		// reordering either side shifts every later field.
		ByteBlockReader reader = new ByteBlockReader(blk, offset);
		systemName = reader.readString();
		adminDescription = reader.readString();
		adminPublicKey = reader.readBlock();
		moneyId = reader.readString();
		moneyDescription = reader.readString();
		moneyPicture = reader.readBlock();
		// The three lists are passed to the reader to fill. Unlike in loadFields, no new list
		// objects are assigned here.
		reader.readStrings(shardUrls);
		reader.readBlocks(shardPublicKeys);
		reader.readBlocks(cbAddresses);
		orderNumber = reader.readLong();
		makeTime = reader.readLong();
		extraClientInfo = reader.readString();
		adminSignature = reader.readBlock();
		return this;
	}

	public void loadFields(ParamMap params) {
		systemName = params.getStringParam("System Name");
		adminDescription = params.getStringParam("Admin Description");
		adminPublicKey = params.getBlockParam("Admin Public Key");
		moneyId = params.getStringParam("Money ID");
		moneyDescription = params.getStringParam("Money Description");
		moneyPicture = params.getBlockParam("Money Picture");
		ParamArray shardsUrls = params.getArrayParam("Shards URLs");
		// Each list is replaced by a new one sized to the array's count, so entries from an
		// earlier load do not carry over. An empty array gives an empty list.
		shardUrls = new ItemList<String>(shardsUrls.count());
		for (int i = 0; i < shardsUrls.count(); i++) {
			shardUrls.add(shardsUrls.stringAt(i));
		}
		ParamArray shardsKeys = params.getArrayParam("Shards Public Keys");
		shardPublicKeys = new ItemList<ByteBlock>(shardsKeys.count());
		for (int i = 0; i < shardsKeys.count(); i++) {
			// Key and address entries are read as hex strings and decoded with ByteBlock.fromHex,
			// while URLs are kept as plain strings.
			shardPublicKeys.add(ByteBlock.fromHex(shardsKeys.stringAt(i)));
		}
		ParamArray cbs = params.getArrayParam("CB Addresses");
		cbAddresses = new ItemList<ByteBlock>(cbs.count());
		for (int i = 0; i < cbs.count(); i++) {
			cbAddresses.add(ByteBlock.fromHex(cbs.stringAt(i)));
		}
		// The last four fields come after the lists, in the same order that fromByteBlock,
		// toRecord and toByteBlock use.
		orderNumber = params.getLongParam("Order Number");
		makeTime = params.getLongParam("Make Time");
		extraClientInfo = params.getStringParam("Extra Client Info");
		adminSignature = params.getBlockParam("Admin Signature");
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		params.setParam("System Name", systemName);
		params.setParam("Admin Description", adminDescription);
		params.setParam("Admin Public Key", adminPublicKey);
		params.setParam("Money ID", moneyId);
		params.setParam("Money Description", moneyDescription);
		params.setParam("Money Picture", moneyPicture);
		// Each list is copied into a fresh ParamArray. URLs go in as strings, and the two byte
		// lists go in through putBlock.
		ParamArray shardsUrls = new ParamArray();
		for (String u : shardUrls) {
			shardsUrls.put(u);
		}
		params.setParam("Shards URLs", shardsUrls);
		ParamArray shardsKeys = new ParamArray();
		for (ByteBlock k : shardPublicKeys) {
			shardsKeys.putBlock(k);
		}
		params.setParam("Shards Public Keys", shardsKeys);
		ParamArray cbs = new ParamArray();
		for (ByteBlock cb : cbAddresses) {
			cbs.putBlock(cb);
		}
		params.setParam("CB Addresses", cbs);
		params.setParam("Order Number", orderNumber);
		params.setParam("Make Time", makeTime);
		params.setParam("Extra Client Info", extraClientInfo);
		params.setParam("Admin Signature", adminSignature);
		return params;
	}

	@Override
	public ByteBlock toByteBlock() {
		// Writes the thirteen fields in the order fromByteBlock reads them. Without a record-type
		// tag, the reader depends on this order alone.
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(systemName);
		writer.write(adminDescription);
		writer.write(adminPublicKey);
		writer.write(moneyId);
		writer.write(moneyDescription);
		writer.write(moneyPicture);
		writer.writeStrings(shardUrls);
		writer.write(shardPublicKeys);
		writer.write(cbAddresses);
		writer.write(orderNumber);
		writer.write(makeTime);
		writer.write(extraClientInfo);
		writer.write(adminSignature);
		return writer.toByteBlock();
	}
}
