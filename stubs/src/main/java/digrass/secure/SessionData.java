// Stand-in for the library type digrass.secure.SessionData: the signed request to personalise a mobile card,
// sent by app.peltador.PeltaDorService as "Request Personalize" (read by stub.server.StandInServer).
package digrass.secure;

import app.crypto.ByteBlock;
import platform.core.data.ParamMap;
import team.sls.digrass.wallet.DataSigner;

public class SessionData {
	public ByteBlock phoneHash;
	public ByteBlock cardPublicKey;
	public ByteBlock signature;

	/** Signs phoneHash followed by cardPublicKey. */
	public void sign(DataSigner signer) {
		signature = signer.sign(ByteBlock.concat(phoneHash, cardPublicKey));
	}

	public ParamMap toRecord() {
		return new ParamMap().setParam("Phone Hash", phoneHash).setParam("Card Public Key", cardPublicKey)
				.setParam("Signature", signature);
	}
}
