package team.sls.digrass.wallet2;

import app.crypto.ByteBlock;
import app.crypto.Check;
import core.util.ThreadUtil;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

import app.ledger.Account;
import app.ledger.LedgerClient;
import app.task.AsyncTask;
import app.task.TaskRunner;

import team.sls.digrass.ActivityMain;
import team.sls.digrass.App;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.KeySigner;
import team.sls.digrass.wallet.Transfer;
import team.sls.digrass.wallet.UserInfo;
import team.sls.digrass.wallet.WalletClient;
import team.sls.digrass.transfer.TransferRequest;

/**
 * Holds the EMV wallet made from the session account and runs its network work through taskRunner.
 * Balance access is synchronized because worker tasks write it.
 */
public class WalletPresenter {

	private App app;
	private ActivityMain activity;
	private TaskRunner taskRunner;
	private BalanceInfo balance;

	public LedgerClient currentEmvWallet;
	public EmvSession emvSession;

	/**
	 * A card number is valid only when the label is exactly 18 characters long; a null client is
	 * invalid.
	 */
	public static boolean isValidCardNumber(LedgerClient ledgerClient) {
		if (ledgerClient == null)
			return false;
		return ledgerClient.label.length() == 18;
	}

	public WalletPresenter(ActivityMain activity, TaskRunner taskRunner) {
		this.activity = activity;
		this.taskRunner = taskRunner;
		app = (App) activity.getApplication();
		emvSession = new EmvSession();
	}

	private void updateBalance() {
		if (currentEmvWallet == null)
			return;

		WalletClient client = new WalletClient(app.apiClient.getEndpoint());
		client.withPrivateKey(currentEmvWallet.privateKey);
		client.withAddress(currentEmvWallet.address);
		BalanceInfo balanceInfo = client.getBalance();
		setBalance(balanceInfo);
	}

	/**
	 * Needs both an EMV wallet and a session, but passes the session's address, not the EMV
	 * wallet's: storage deletes the EMV wallet linked to it.
	 */
	public void deleteWallet() {
		if (currentEmvWallet == null || app.getCurrentWallet() == null) {
			return;
		}

		app.cardStorage.deleteLinkedWallet(app.getCurrentWallet().address);
	}

	public void createWallet(TaskRunner.ResultCallback<String> callback) {
		LedgerClient client = app.getCurrentWallet();
		if (client == null) {
			callback.onError(new Check("currentWallet is null"));
			return;
		}

		// The work reads app.getCurrentWallet() again on the worker instead of using client, so the
		// session must still be set when the task runs.
		AsyncTask<LedgerClient> task = new AsyncTask<>();
		task.setWork(() -> {
			SignatureVerifier signatureVerifier = new SignatureVerifier(new SigningAlgorithm());
			signatureVerifier.generateKeys();
			String memo = app.getCurrentWallet().memo;

			ByteBlock phoneHash = UserInfo.hashPhone(app.getCurrentWallet().label);

			KeySigner signer = new KeySigner();
			signer.setPrivateKey(app.getCurrentWallet().privateKey);


			// The card number read from the personalized card is used for account creation and
			// also becomes the new wallet's label, so it must come before createAccount.
			ByteBlock cardNumber = emvSession.personalizeCard(phoneHash, signatureVerifier, signer);

			//Создаем счет
			WalletClient walletClient = new WalletClient(app.apiClient.getEndpoint());
			walletClient.withPrivateKey(signatureVerifier.getPrivateKey());
			ByteBlock address = walletClient.createAccount(Account.USER_TYPE, cardNumber.toHex(), memo, "");

			// The emulated card's state is stored under the new address before the wallet itself
			// is saved.
			app.cardStorage.saveCardState(address, emvSession.getCardState());
			LedgerClient ledgerClient = new LedgerClient();
			ledgerClient.privateKey = signatureVerifier.getPrivateKey();
			ledgerClient.address = address;
			ledgerClient.memo = memo;
			ledgerClient.label = cardNumber.toHex();

			//persist to phone storage
			app.cardStorage.addWallet(ledgerClient);
			app.cardStorage.saveWalletRelation(ledgerClient, app.getCurrentWallet());

			return ledgerClient;
		});
		task.setCallback(wallet -> {
			// The wallet becomes current only here, after every storage step in the work has
			// returned.
			currentEmvWallet = wallet;
			currentEmvWallet.queryPublicKey(app.apiClient.getEndpoint());
			callback.onResult("");
		});

		taskRunner.execute("COMMON_EXECUTOR_ID", task, callback);
	}



	public synchronized void setBalance(BalanceInfo balance) {
		this.balance = balance;
	}

	public synchronized BalanceInfo getBalance() {
		return balance;
	}

	public void withdrawFromEmv(long amount, TaskRunner.ResultCallback<String> callback) {
		LedgerClient account = app.getCurrentWallet();
		if (currentEmvWallet == null || account == null) {
			callback.onError(new Check("currentEmvWallet or currentWallet is null"));
			return;
		}

		AsyncTask<String> task = new AsyncTask<>();
		task.setWork(() -> {
			AccountInfo accountInfo = currentEmvWallet.getAccountInfo(app.getCurrentWallet().address);
			TransferRequest transferRequest = new TransferRequest(accountInfo.address, amount, "Withdraw from EMV wallet");
			// The balance info is loaded, passed to createTransfer, then stored back under the
			// same address. Keep this order so storage holds the value after the transfer.
			BalanceInfo balanceInfo = app.cardStorage.getBalance(currentEmvWallet.address);
			Transfer transfer = currentEmvWallet.createTransfer(accountInfo.address, transferRequest.amount, balanceInfo, transferRequest.description);
			app.cardStorage.saveBalance(balanceInfo, currentEmvWallet.address);

			String senderName = currentEmvWallet.memo;
			String receiverName = accountInfo.userInfo.userPam;

			HistoryItem item = new HistoryItem(currentEmvWallet.address, transfer.senderSignature, transfer.amount,
					System.currentTimeMillis(), transfer.comment,
					HistoryItem.HistoryStatus.PAYMENT_ORDER, transfer.senderAddress, senderName, transfer.destinationAddress,
					receiverName
					, null);
			app.cardStorage.appendHistory(item);

			return "";
		});
		task.setCallback(callback::onResult);
		taskRunner.execute(currentEmvWallet.address.toHex(), task, callback);
	}

	public void topUp(long amount, TaskRunner.ResultCallback<String> callback) {
		LedgerClient account = app.getCurrentWallet();
		if (currentEmvWallet == null || account == null) {
			callback.onError(new Check("currentEmvWallet is null"));
			return;
		}

		AsyncTask<String> task = new AsyncTask<>();
		task.setWork(() -> {
			updateBalance();
			BalanceInfo balanceInfo = getBalance();
			if (balanceInfo != null) {
				WalletClient client = new WalletClient(app.apiClient.getEndpoint());
				client.withPrivateKey(account.privateKey);
				client.withAddress(account.address);
				client.getBalance();
				// Sends amount from the session account, then points the same client at the EMV
				// wallet's key and address for polling.
				client.transfer(currentEmvWallet.address, amount, "");
				client.withPrivateKey(currentEmvWallet.privateKey);
				client.withAddress(currentEmvWallet.address);

				// Polls once a second until the spendable balance equals the cached balance plus
				// amount. For example, 500 cached and 200 sent waits for 700. The cache is
				// replaced only on a match.
				// The wait ends with a Check once requestTimeout has passed.
				long deadline = System.currentTimeMillis() + app.requestTimeout;
				while (true) {
					balanceInfo = client.getBalance();
					if (balanceInfo == null) {
						throw new Check("balanceInfo is null");
					} else {
						if (balanceInfo.balanceToSpend == getBalance().balanceToSpend + amount) {
							setBalance(balanceInfo);
							break;
						} else {
							Check.require(System.currentTimeMillis() < deadline, "Top-up not seen in time");
							ThreadUtil.sleep(1000);
						}
					}
				}
			} else {
				throw new Check("balanceInfo is null");
			}
			return "";
		});
		task.setCallback(callback::onResult);
		// Uses the EMV wallet address as the executor id, the same id as withdrawFromEmv and
		// refreshBalance.
		taskRunner.execute(currentEmvWallet.address.toHex(), task, callback);
	}

	public void refreshBalance(TaskRunner.ResultCallback<String> callback) {
		// Copied to a local so the executor id comes from the wallet checked here.
		LedgerClient emvWallet = currentEmvWallet;
		if (emvWallet == null) {
			callback.onError(new Check("currentEmvWallet is null"));
			return;
		}

		AsyncTask<String> task = new AsyncTask<>();
		task.setWork(() -> {
			updateBalance();
			return "";
		});
		task.setCallback(callback::onResult);
		taskRunner.execute(emvWallet.address.toHex(), task, callback);
	}

	public String getCardNumber() {
		if (currentEmvWallet == null )
			return "";
		else
			return currentEmvWallet.label;
	}

	/**
	 * Has no null check on currentEmvWallet. stopEmulation catches the exception it throws.
	 */
	public void saveCardState() {
		app.cardStorage.updateCardState(currentEmvWallet.address, emvSession.getCardState());
	}

	public void startEmulation() {
		try {
			// Any failure, including a missing EMV wallet, is swallowed. apduHandler points at the
			// emulation manager only once emulation is on.
			emvSession.setCardState(app.cardStorage.findCardState(currentEmvWallet.address));
			emvSession.emulationManager.enableEmulation(activity);
			app.apduHandler = emvSession.emulationManager;
		} catch (Throwable ignored) {
		}
	}

	public void stopEmulation() {
		try {
			// saveCardState runs before reset so it gets the card state before the reset. Its
			// failure (no EMV wallet) still lets emulation stop below.
			try {
				saveCardState();
			} catch (Throwable ignored) {
			}
			emvSession.reset();
			emvSession.emulationManager.disableEmulation(activity);
			app.apduHandler = null;
		} catch (Throwable ignored) {
		}
	}



}
