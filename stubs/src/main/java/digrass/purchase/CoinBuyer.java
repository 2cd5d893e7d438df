// Stand-in for the library type digrass.purchase.CoinBuyer: the exchange client that buys ledger coins with a bank
// card. It sends "buyCoins" through the stand-in RPC client (platform.core.net.rpc.DigrassClient) to the exchange
// handler of stub.server.StandInServer, which credits the wallet registered under the given phone.
package digrass.purchase;

import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;

public class CoinBuyer {
	private final DigrassClient client;

	public CoinBuyer(String url) {
		client = new DigrassClient(url);
	}

	/** Buys amount coins for the wallet whose phone (label) is walletPhone, paid by the card in request. */
	public void buyCoins(String walletPhone, long amount, PurchaseRequest request) {
		ParamMap params = new ParamMap();
		params.setParam("User Phone", walletPhone);
		params.setParam("Amount", amount);
		params.setParam("Card Number", request.asn);
		params.setParam("Reference", request.reference == null ? "" : request.reference);
		client.call("buyCoins", params);
	}
}
