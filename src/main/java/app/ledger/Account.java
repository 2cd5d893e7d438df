package app.ledger;

import app.crypto.ByteBlock;
import app.crypto.Check;

import team.sls.digrass.wallet.KeySigner;
import team.sls.digrass.wallet.UserInfo;
import team.sls.digrass.wallet.WalletClient;

/**
 * A registration session on one shard: the phone and name typed in, a fresh key pair, the OTP
 * request and the account creation that yields the new wallet.
 */
public class Account {
	/** The user type sent for a phone account: UserInfo's default (EMV sub-accounts are made with 4 as well). */
	public static final int USER_TYPE = new UserInfo().userType;

	private final String shardUrl;
	private String phone = "";
	private String firstName = "";
	private String surname = "";
	private KeySigner signer;

	public Account(String shardUrl) {
		this.shardUrl = shardUrl;
	}

	/** Keeps the digits only, as the phone hash needs them ("+7 (999) 123" becomes "7999123"). */
	public void setPhone(String phone) {
		this.phone = phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	public void setName(String firstName, String surname) {
		this.firstName = firstName == null ? "" : firstName.trim();
		this.surname = surname == null ? "" : surname.trim();
	}

	/** Asks the server to send an OTP to the phone. */
	public void requestOtp() {
		Check.require(!phone.isEmpty(), "No phone number");
		new WalletClient(shardUrl).requestOtp(phone);
	}

	public void generateKey() {
		signer = new KeySigner().generateKeys();
	}

	/**
	 * Creates the account with the phone, the name and the OTP (empty for the 4-digit code path),
	 * and returns the new wallet, bound to this shard.
	 */
	public LedgerClient createAccount(String code) {
		Check.require(signer != null, "No key generated");
		String name = (firstName + " " + surname).trim();
		ByteBlock address = new WalletClient(shardUrl).withPrivateKey(signer.getPrivateKey())
				.createAccount(USER_TYPE, phone, name, code == null ? "" : code);
		LedgerClient wallet = new LedgerClient();
		wallet.address = address;
		wallet.privateKey = signer.getPrivateKey();
		wallet.memo = name;
		wallet.label = phone;
		wallet.connect(shardUrl);
		return wallet;
	}
}
