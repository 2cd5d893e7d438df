package app.ledger;

import app.crypto.ByteBlock;
import app.crypto.Check;

import java.util.List;

import platform.core.ItemList;
import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.TransactionRecord;
import team.sls.digrass.wallet.Transfer;
import team.sls.digrass.wallet.UserInfo;
import team.sls.digrass.wallet.WalletClient;

/**
 * One stored wallet: its ledger address, private key, display name (memo) and phone or card number
 * (label). Its server calls go to the shard URL it was bound to by connect / queryPublicKey, each
 * through a WalletClient signing with this wallet's key.
 */
public class LedgerClient {
	public ByteBlock address = ByteBlock.empty();
	public ByteBlock privateKey;
	public String memo = "";
	public String label = "";
	private String shardUrl;

	/** Binds the wallet to a shard; no network, so it is safe on the UI thread. */
	public void connect(String shardUrl) {
		this.shardUrl = shardUrl;
	}

	/** The same binding as connect: the next calls of this wallet go to shardUrl. */
	public void queryPublicKey(String shardUrl) {
		connect(shardUrl);
	}

	private WalletClient client() {
		Check.require(shardUrl != null, "Wallet is not connected to a shard");
		WalletClient client = new WalletClient(shardUrl);
		if (privateKey != null) {
			client.withPrivateKey(privateKey);
		}
		return client.withAddress(address);
	}

	/** This wallet's own account record. */
	public AccountInfo getAddressInfo() {
		return client().getAccountInfoByAddress(address);
	}

	/** This wallet's balance on the server. */
	public BalanceInfo getBalance() {
		return client().getBalance();
	}

	/** The account record of another address. */
	public AccountInfo getAccountInfo(ByteBlock address) {
		return client().getAccountInfoByAddress(address);
	}

	/** The account record registered with a phone number (digits only). */
	public AccountInfo queryAddress(String phone) {
		return client().getAccountInfoByPhone(UserInfo.hashPhone(phone));
	}

	/** History records from the cursor on; maxBlockTime gives the next cursor. */
	public List<TransactionRecord> getHistory(long fromCursor, boolean forward) {
		Page page = new Page(fromCursor);
		page.addAll(client().getHistory(fromCursor, forward));
		return page;
	}

	/**
	 * Sends a signed transfer with the order number after senderBalance's last one, then updates
	 * senderBalance in place (order number, amount to spend) so the caller can store it. With no
	 * local balance, the server's is fetched first.
	 */
	public Transfer createTransfer(ByteBlock destination, long amount, BalanceInfo senderBalance, String comment) {
		WalletClient client = client();
		BalanceInfo balance = senderBalance != null ? senderBalance : client.getBalance();
		Transfer transfer = client.performTransaction(destination, amount, balance.lastOrderNumber + 1, comment);
		balance.lastOrderNumber = transfer.orderNumber;
		balance.balanceToSpend -= amount;
		return transfer;
	}

	/** The highest block time of the records; for an empty page, the cursor it was read from minus one. */
	public static long maxBlockTime(List<TransactionRecord> records) {
		long max = records instanceof Page ? ((Page) records).fromCursor - 1 : 0;
		for (TransactionRecord record : records) {
			max = Math.max(max, record.blockTime);
		}
		return max;
	}

	/** True when nothing is stored locally or any of the four balance values differs. */
	public static boolean isDifferent(BalanceInfo local, BalanceInfo remote) {
		if (local == null || remote == null) {
			return local != remote;
		}
		return local.approvedBalance != remote.approvedBalance
				|| local.approvedOrderNumber != remote.approvedOrderNumber
				|| local.balanceToSpend != remote.balanceToSpend
				|| local.lastOrderNumber != remote.lastOrderNumber;
	}

	/** Records fetched from a cursor, which maxBlockTime keeps when none came. */
	private static class Page extends ItemList<TransactionRecord> {
		final long fromCursor;

		Page(long fromCursor) {
			this.fromCursor = fromCursor;
		}
	}
}
