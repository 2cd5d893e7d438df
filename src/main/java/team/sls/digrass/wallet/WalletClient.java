/*
 * Wallet-side RPC client. Each method builds a request record, sends it through DigrassClient
 * under a method name and turns the reply map into a local type. It keeps three pieces of state:
 * the address (from withAddress or createAccount), a KeySigner (from withPrivateKey) and
 * lastOrderNumber (from getBalance). The signed calls are getHistory, createAccount, getBalance
 * and performTransaction, and they need withPrivateKey first.
 */
package team.sls.digrass.wallet;

import app.crypto.ByteBlock;
import platform.core.ItemList;
import platform.core.data.ParamArray;
import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;

public class WalletClient {
	private DigrassClient client;
	private ByteBlock address = ByteBlock.empty();
	private KeySigner signer;
	/**
	 * Public, and changed only by getBalance. transfer uses this value plus one as its order
	 * number.
	 */
	public long lastOrderNumber;

	public WalletClient(String url) {
		client = new DigrassClient(url);
	}

	public ItemList<TransactionRecord> getHistory(long fromTime, boolean forward) {
		HistoryRequest request = new HistoryRequest();
		request.address = address;
		request.fromTime = fromTime;
		request.forward = forward;
		// With no signer set, request.sign calls sign on null, which throws a
		// NullPointerException.
		request.sign(signer);
		ParamMap response = client.call("getHistory", request.toRecord());
		// Each element of the "History" array is a flat map that the TransactionRecord constructor
		// parses.
		ParamArray items = response.getArrayParam("History");
		ItemList<TransactionRecord> res = new ItemList<TransactionRecord>(items.count());
		for (int i = 0; i < items.count(); i++) {
			ParamMap record = items.mapAt(i);
			res.add(new TransactionRecord(record));
		}
		return res;
	}

	public ByteBlock createAccount(int userType, String userPhone, String userPam, String smsCode) {
		UserInfo userInfo = new UserInfo();
		userInfo.userType = userType;
		userInfo.userPhoneHash = UserInfo.hashPhone(userPhone);
		userInfo.userPam = userPam;
		userInfo.makeTime = System.currentTimeMillis();
		userInfo.userPublicKey = signer.getPublicKey();
		userInfo.sign(signer);
		ParamMap paramMap = userInfo.toRecord();
		// Phone and OTP are added after signing, so they are sent to the server but not covered by
		// the user signature.
		paramMap.setParam("User Phone", userPhone);
		paramMap.setParam("OTP", smsCode);
		ParamMap response = client.call("createAccount", paramMap);
		// The returned address replaces the stored one and is used by the later signed calls.
		address = response.getBlockParam("User Address");
		return address;
	}

	public AccountInfo getAccountInfoByAddress(ByteBlock userAddress) {
		ParamMap paramMap = new ParamMap();
		paramMap.setParam("User Address", userAddress);
		ParamMap response = client.call("getAccountInfoByAddress", paramMap);
		AccountInfo res = new AccountInfo();
		res.loadFields(response.getMapParam("Account"));
		return res;
	}

	public BalanceInfo getBalance() {
		BalanceRequest request = new BalanceRequest();
		request.address = address;
		request.sign(signer);
		ParamMap response = client.call("getBalance", request.toRecord());
		BalanceInfo res = new BalanceInfo();
		res.loadRecord(response.getMapParam("Balance Info"));
		// Stores the server's last order number for the next transfer call.
		lastOrderNumber = res.lastOrderNumber;
		return res;
	}

	public Transfer performTransaction(ByteBlock destination, long amount, long orderNumber, String comment) {
		Transfer transfer = new Transfer();
		transfer.senderAddress = address;
		// The destination bytes are appended to the new transfer's empty destinationAddress, while
		// senderAddress is assigned the stored address itself.
		transfer.destinationAddress.append(destination);
		transfer.orderNumber = orderNumber;
		transfer.amount = amount;
		transfer.comment = comment;
		transfer.makeTime = System.currentTimeMillis();
		transfer.sign(signer);
		// The reply is ignored; the signed Transfer is returned to the caller.
		client.call("performTransaction", transfer.toRecord());
		return transfer;
	}

	public Transfer transfer(ByteBlock destination, long amount, String comment) {
		// Example: after getBalance reports lastOrderNumber 7, this call sends order 8. Because
		// lastOrderNumber is not changed here, a second call made before getBalance sends 8 again.
		return performTransaction(destination, amount, lastOrderNumber + 1, comment);
	}

	public void requestOtp(String phone) {
		ParamMap paramMap = new ParamMap();
		paramMap.setParam("User Phone", phone);
		client.call("getOTP", paramMap);
	}

	public AccountInfo getAccountInfoByPhone(ByteBlock phoneHash) {
		ParamMap paramMap = new ParamMap();
		paramMap.setParam("User Phone Hash", phoneHash);
		ParamMap response = client.call("getAccountInfoByPhone", paramMap);
		AccountInfo res = new AccountInfo();
		res.loadFields(response.getMapParam("Account"));
		return res;
	}

	public SystemInfo getAdminInfo() {
		ParamMap response = client.call("readAdminInfo", new ParamMap());
		SystemInfo res = new SystemInfo();
		res.loadFields(response.getMapParam("Admin Info"));
		return res;
	}

	public WalletClient withPrivateKey(ByteBlock privateKey) {
		KeySigner keySigner = new KeySigner();
		keySigner.setPrivateKey(privateKey);
		this.signer = keySigner;
		return this;
	}

	public WalletClient withAddress(ByteBlock address) {
		this.address = address.clone();
		return this;
	}

}
