/*
 * Builds the request for a balance query, in which only the address is signed. Call sign before
 * toRecord; otherwise the empty default signature is what gets sent.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamMap;

// rec fields: User Address, User Signature,
public class BalanceRequest {
	public ByteBlock address = ByteBlock.empty(); // user
	public ByteBlock signature = ByteBlock.empty();

	private ByteBlock getSignablePayload() {
		ByteBlockWriter writer = new ByteBlockWriter();
		writer.write(address);
		return writer.toByteBlock();
	}

	public ParamMap toRecord() {
		ParamMap params = new ParamMap();
		params.setParam("User Address", address);
		params.setParam("User Signature", signature);
		return params;
	}

	public void sign(DataSigner signer) {
		signature = signer.sign(getSignablePayload());
	}

}
