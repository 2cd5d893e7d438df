/*
 * One history entry, built from a single flat map in which the SignedTransfer fields and the hash,
 * PAM and block-time keys sit side by side. toRecord rebuilds that shape: it starts from
 * signedTransfer.toRecord and adds the four extra keys. A map from toRecord therefore feeds
 * straight back into the constructor.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.data.ParamMap;

public class TransactionRecord {
	public ByteBlock transactionHash;
	public SignedTransfer signedTransfer;
	public String pamSender;
	public String pamDestination;
	public long blockTime = 0;

	public TransactionRecord(ParamMap record) {
		transactionHash = record.getBlockParam("Transaction Hash");
		signedTransfer = new SignedTransfer();
		signedTransfer.loadFields(record);
		pamSender = record.getStringParam("PAM Sender");
		pamDestination = record.getStringParam("PAM Destination");
		blockTime = record.getLongParam("Block Time");
	}

	public ParamMap toRecord() {
		ParamMap record = signedTransfer.toRecord();
		record.setParam("Transaction Hash", transactionHash);
		record.setParam("PAM Sender", pamSender);
		record.setParam("PAM Destination", pamDestination);
		record.setParam("Block Time", blockTime);
		return record;
	}

}
