/*
 * Builds the signed request for a history query from fromTime, with the forward flag. The payload
 * covers address, fromTime and forward in that order. Changing any of them after sign leaves a
 * signature over the old values.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// rec fields: User Address, From Time, Forward, User Signature,
public class HistoryRequest {
	public ByteBlock address = ByteBlock.empty(); // user
	public long fromTime = 0;
	public boolean forward = true;
	public ByteBlock signature = ByteBlock.empty();

	private ByteBlock getSignablePayload() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(address);
		writer.write(fromTime);
		writer.write(forward);
		return writer.toByteBlock();
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		params.setParam("User Address", address);
		params.setParam("From Time", fromTime);
		params.setParam("Forward", forward);
		params.setParam("User Signature", signature);
		return params;
	}

	public void sign(DataSigner signer) {
		signature = signer.sign(getSignablePayload());
	}

}
