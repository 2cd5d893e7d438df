package team.sls.digrass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.crypto.ByteBlock;
import app.crypto.Check;
import core.util.ThreadUtil;
import core.Pair;

import app.task.TaskRunner;
import app.task.AsyncTask;
import app.navigation.Screen;
import app.ledger.Account;
import app.ledger.LedgerClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.SystemInfo;
import team.sls.digrass.wallet.TransactionRecord;
import team.sls.digrass.wallet.Transfer;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.backup.ImportBackupFragment;
import team.sls.digrass.transfer.Counterparty;
import team.sls.digrass.transfer.QrScanFragment;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.notification.NotificationItem;
import team.sls.digrass.notification.NotificationHelper;
import team.sls.digrass.wallet2.WalletPresenter;

/**
 * Submits wallet work to the TaskRunner under a key: the wallet address for per-wallet work, or
 * fixed ids for shared work.
 */
public class WalletController {
    private ActivityMain activity;
    private App app;
    private Account walletSession;
    private NotificationHelper notifications;
    private TaskRunner executor;

    public WalletController(ActivityMain activity, TaskRunner executor) {
        this.activity = activity;
        this.executor = executor;
        this.app = (App) activity.getApplication();
        this.notifications = new NotificationHelper(activity);
        // initApp replaces it; this one keeps registration usable when the first sync was skipped.
        this.walletSession = new Account(app.apiClient.getEndpoint());
    }

    /**
     * Returns null for a null uri, a null stream or any read error. Otherwise returns the whole
     * content, read in 2048-byte chunks until read returns -1.
     */
    private ByteBlock readWalletFromUri(Uri uri) {
        byte[] walletBin = null;
        if (uri == null) {
            return null;
        }
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            } else {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 2048;
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                walletBin = byteBuffer.toByteArray();
                inputStream.close();
            }
        } catch (Throwable throwable) {
            return null;
        }
        return new ByteBlock(walletBin);
    }

    private static final int RETRY_COUNT = 3;

    /**
     * Without retrying, one call is made and its exception propagates unchanged. With retrying,
     * the loop runs RETRY_COUNT + 1 = 4 attempts, each preceded by a 3 s sleep. So up to 12 s of
     * sleeping passes before the last error is thrown as Check.
     */
    private AccountInfo fetchWithRetry(LedgerClient wallet, boolean isRetrying) {
        Throwable error = null;
        if(!isRetrying) return (wallet.getAddressInfo());
        for (int i = 0; i <= RETRY_COUNT; i++) {
            try {
                ThreadUtil.sleep(3000L);
                return wallet.getAddressInfo();
            } catch (Throwable throwable) {
                error = throwable;
            }
        }
        throw new Check(error);
    }

    /**
     * The sender is null for created wallets and the note for restored ones.
     */
    private void recordWallet(ByteBlock walletAddress, AccountInfo accountInfo, String sender) {
        Counterparty transaction = new Counterparty(walletAddress, accountInfo.address, sender, accountInfo);
        app.cardStorage.saveCounterparty(transaction);
    }

    /**
     * Fetches from the stored cursor, saves records as APPROVED, then moves the cursor to max
     * height + 1. For example, a max height of 41 makes the next fetch start at 42. History is
     * saved before the cursor moves, so a failed save leaves the cursor unchanged and the records
     * are fetched again.
     */
    private List<HistoryItem> loadHistory(final LedgerClient wallet) {
        List<TransactionRecord> transactionRecords = wallet.getHistory(app.cardStorage.getLastBlockTime(wallet.address), true);
        List<HistoryItem> historyItems = new ArrayList();
        for (TransactionRecord transactionRecord : transactionRecords) {
            Transfer transfer = transactionRecord.signedTransfer.transfer;
            HistoryItem historyItem = new HistoryItem(wallet.address,
                    transfer.senderSignature,
                    transfer.amount,
                    transactionRecord.blockTime,
                    transfer.comment,
                    HistoryItem.HistoryStatus.APPROVED,
                    transfer.senderAddress,
                    transactionRecord.pamSender,
                    transfer.destinationAddress,
                    transactionRecord.pamDestination,
                    transactionRecord);
            historyItems.add(historyItem);
        }
        app.cardStorage.saveHistory(historyItems);
        long nextTransactionNumber = LedgerClient.maxBlockTime(transactionRecords) + 1;
        app.cardStorage.saveLastBlockTime(wallet.address, nextTransactionNumber);
        return historyItems;
    }

    /**
     * The address-info result is discarded; the call only aborts the sync if it throws. Storage is
     * written only when balances differ, and the notification item is marked selected before the
     * balance is saved.
     */
    private void syncWallet(final LedgerClient wallet) {
        BalanceInfo localBalance, walletBalance;
        boolean isUpdated = false;
        wallet.connect(app.apiClient.getEndpoint());
        fetchWithRetry(wallet, false);
        localBalance = app.cardStorage.showBalance(wallet.address);
        walletBalance = wallet.getBalance();
        if (LedgerClient.isDifferent(localBalance, walletBalance)) {
            storeWallet(wallet.address, true);
            app.cardStorage.saveBalance(walletBalance, wallet.address);
            isUpdated = true;
        }
        final boolean isUpdatedFinal = isUpdated;
        activity.runOnUiThread(() -> {
            // Notifies for every selected item, not just this wallet, whenever this wallet changed
            // and auto-update is on.
            app.cardStorage.listNotifications().forEach((item) -> {
                if (item.selected && isUpdatedFinal && app.prefStorage.isShowNotifications()) {
                    notifications.showNotification(activity.findWallet(item.wallet));
                }
            });
        });
    }

    public List<Counterparty> getTransactions(ByteBlock wallet) {
        return app.cardStorage.listSettings(wallet);
    }

    public AccountInfo findWallet(LedgerClient wallet) {
        if (wallet == null) {
            return null;
        }
        return app.cardStorage.getRecordPair(wallet.address);
    }

    /**
     * Without a "walletAddress" extra, the intent data is read as a backup file. When not
     * authorized, the backup or address is kept in pendingWallet or walletAddress for later.
     */
    public void handleIntent(Intent intent, boolean isAuthorized) {
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("walletAddress")) {
            ByteBlock walletBinary = readWalletFromUri(intent.getData());
            if (walletBinary != null) {
                if(isAuthorized) {
                    activity.getNavigator().addScreen(buildWalletFragment(walletBinary));
                } else {
                    pendingWallet = walletBinary;
                }
            }
        } else {
            String data = intent.getStringExtra("walletAddress");
            if (data == null) {
                return;
            }
            if(isAuthorized) {
                for (LedgerClient wallet : activity.getWallets()) {
                    try {
                        // A parse failure is swallowed and the loop moves on; the first matching
                        // wallet wins.
                        if (wallet.address.contentEquals(ByteBlock.fromHex(data))) {
                            if (WalletPresenter.isValidCardNumber(wallet)) {
                                activity.activateWallet(wallet);
                            } else {
                                activity.switchWallet(wallet);
                            }
                            break;
                        }
                    } catch (Throwable e) {
                    }
                }
            } else {
                walletAddress = data;
            }
        }
    }

    public void storeWallet(ByteBlock walletNumber, boolean selected) {
        NotificationItem state = new NotificationItem(walletNumber, selected);
        app.cardStorage.saveNotification(state);
    }

    public void createWallet(LedgerClient wallet, ByteBlock adminSignature, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo accountInfo = wallet.getAccountInfo(adminSignature);
            recordWallet(wallet.address, accountInfo, null);
            return accountInfo;
        });
        asyncTask.setCallback(resultCallback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public TransferRequest pendingTransfer;
    public AccountInfo selectedWallet;
    public TransferRequest pendingRequest;
    public HistoryItem lastPayment;
    public boolean initialized;
    public String walletAddress;
    public ByteBlock pendingWallet;

    /**
     * selectedWallet and pendingTransfer are read when the task runs, not at call time, so they
     * must stay set until then. The balance object passed to createTransfer is the one saved
     * afterwards.
     */
    public void sendPayment(LedgerClient wallet, TaskRunner.ResultCallback<String> resultCallback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo receiverWallet = selectedWallet;
            TransferRequest request = pendingTransfer;
            BalanceInfo senderBalance = app.cardStorage.showBalance(wallet.address);
            Transfer transfer = wallet.createTransfer(receiverWallet.address, request.amount, senderBalance, request.description);
            app.cardStorage.saveBalance(senderBalance, wallet.address);
            String senderAccount = wallet.memo;
            String receiverAccount = receiverWallet.userInfo.userPam;
            HistoryItem historyItem = new HistoryItem(wallet.address,
                    transfer.senderSignature,
                    transfer.amount,
                    System.currentTimeMillis(),
                    transfer.comment,
                    HistoryItem.HistoryStatus.PAYMENT_ORDER,
                    transfer.senderAddress,
                    senderAccount,
                    transfer.destinationAddress,
                    receiverAccount,
                    null);
            app.cardStorage.appendHistory(historyItem);
            // Set from the worker thread, before the callback runs.
            lastPayment = historyItem;
            return "";
        });
        asyncTask.setCallback(resultCallback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public void restoreWallet(LedgerClient wallet, String note, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo accountInfo = wallet.queryAddress(note);
            recordWallet(wallet.address, accountInfo, note);
            return accountInfo;
        });
        asyncTask.setCallback(resultCallback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    /**
     * For wallets with stored account info, a sync error aborts the loop and reaches the callback.
     * Errors for other wallets are ignored.
     */
    public void syncAllWallets(TaskRunner.ResultCallback<String> resultCallback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            for (LedgerClient wallet : activity.getWallets()) {
                if (hasWallet(wallet)) {
                    syncWallet(wallet);
                } else {
                    // Wallets without stored account info may fail to sync; ignore them
                    try {
                        syncWallet(wallet);
                    } catch (Throwable t) {

                    }
                }
            }
            return "";
        });
        asyncTask.setCallback(resultCallback::onResult);
        // While an earlier update task runs under this id, nothing is queued; the callback hears
        // at once, so SyncPoller, which reposts itself only from its callback, keeps polling.
        if (!executor.isRunning("UPDATES_EXECUTOR_ID")) {
            executor.execute("UPDATES_EXECUTOR_ID", asyncTask, resultCallback);
        } else {
            resultCallback.onError(new Check("Sync is already running"));
        }
    }

    /**
     * Needs walletSession, made in the constructor and again by initApp. The key is generated before the account is created.
     */
    public void openWallet(String walletBase64, TaskRunner.ResultCallback<LedgerClient> callback) {
        AsyncTask<LedgerClient> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            walletSession.generateKey();
            LedgerClient wallet = walletSession.createAccount(walletBase64);
            wallet.connect(app.apiClient.getEndpoint());
            app.cardStorage.addWallet(wallet);
            return wallet;
        });
        asyncTask.setCallback((item) -> {
            callback.onResult(item);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void saveWallets(List<LedgerClient> wallets, String password, TaskRunner.ResultCallback<String> callback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            app.cardStorage.exportBackup(wallets, password);
            return "";
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void initApp(boolean configure, TaskRunner.ResultCallback<SystemInfo> callback) {
        AsyncTask<SystemInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // Resets the API client before fetching, so the retry path starts from fresh client
            // state.
            if (configure) {
                app.apiClient.reset();
            }
            SystemInfo response = app.apiClient.fetchConfig();
            // Recreated on every init, so keys and token from a previous session are dropped.
            walletSession = new Account(app.apiClient.getEndpoint());
            app.setConfig(response);
            app.persistState();
            Pair<String, Integer> p = activity.getSyncState().getServiceResult();
            app.prefStorage.setVrServer(p.first, p.second);
            return response;
        });
        asyncTask.setCallback((ex) -> {
            // Set only in the result callback, after the configuration has been stored.
            initialized = true;
            callback.onResult(ex);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void importWallets(byte[] binaryBackup, String password, TaskRunner.ResultCallback<List<LedgerClient>> callback) {
        AsyncTask<List<LedgerClient>> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            return app.cardStorage.importBackup(binaryBackup, password);
        });
        asyncTask.setCallback((item) -> {
            callback.onResult(item);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    /**
     * Reports the auto-update preference, not network state.
     */
    public boolean isOnline() {
        return app.prefStorage.isShowNotifications();
    }

    public Account getKeyStore() {
        return walletSession;
    }

    public List<HistoryItem> getPayments(ByteBlock wallet) {
        return app.cardStorage.listHistory(wallet);
    }

    public void refreshWallet(LedgerClient wallet, TaskRunner.ResultCallback<String> callback) {
        if (wallet == null) {
            // A null wallet is reported at once on the caller's thread, without queuing a task.
            callback.onError(new Check());
            return;
        }
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            syncWallet(wallet);
            return "";
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, callback);
    }

    public void resolveSelfAccount(LedgerClient wallet, final boolean hasInternet, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        if (wallet == null) {
            resultCallback.onError(new Check());
            return;
        }
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo result;
            try {
                // hasInternet picks the retry path with sleeps; otherwise a single attempt is
                // made.
                result = fetchWithRetry(wallet, hasInternet);
            } catch (Throwable throwable) {
                Throwable throwableFinal = throwable;
                activity.runOnUiThread(() -> {
                    resultCallback.onError(new Check(throwableFinal));
                });
                return null;
            }
            // Account info is stored only after a successful fetch.
            app.cardStorage.saveRecordPair(result, wallet.address);
            return result;
        });
        // A failed fetch has already reported its error from the worker and returns null.
        asyncTask.setCallback((selfAccount) -> {
            if (selfAccount != null) {
                resultCallback.onResult(selfAccount);
            }
        });
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public void unlockKeys(String accountToken, TaskRunner.ResultCallback<String> callback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // Needs walletSession from initApp. The phone is set before the OTP is requested.
            walletSession.setPhone(accountToken);
            walletSession.requestOtp();
            return "";
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void deleteWallets(List<LedgerClient> wallets, String backupName, TaskRunner.ResultCallback<Integer> callback) {
        AsyncTask<Integer> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            return app.cardStorage.restoreBackup(wallets, backupName);
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public boolean hasWallet(LedgerClient wallet) {
        if (wallet == null) {
            return false;
        }
        return app.cardStorage.getRecordPair(wallet.address) != null;
    }

    public NotificationItem getWalletState(ByteBlock walletAddress) {
        return app.cardStorage.findNotification(walletAddress);
    }

    /**
     * Loads history only for wallets whose notification item is selected. true means history was
     * fetched, not that new items arrived.
     */
    public void checkHistoryUpdates(LedgerClient wallet, TaskRunner.ResultCallback<Boolean> callback) {
        AsyncTask<Boolean> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            NotificationItem walletState = getWalletState(wallet.address);
            if (walletState != null && walletState.selected) {
                loadHistory(wallet);
                return true;
            }
            return false;
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("HISTORY_UPDATES_EXECUTOR_ID", asyncTask, callback);
    }

    public void setAutoUpdate(boolean active) {
        app.prefStorage.setShowNotifications(active);
    }

    public Screen buildWalletFragment(ByteBlock walletBinary) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("WALLETS_BINARY", walletBinary.toByteArray());
        Screen screen = new Screen(ImportBackupFragment.class);
        screen.withArgs(bundle);
        return screen;
    }

    /**
     * When permission is missing, the scan screen is not opened here; the request result arrives
     * under permissionRequestPrimary.
     */
    public void requestCameraPermission() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityMain.permissionRequestPrimary);
        } else {
            activity.getNavigator().addScreen(QrScanFragment.class);
        }
    }

    public void notifyWallet(ByteBlock walletNumber) {
        notifications.cancelNotification(walletNumber);
    }
}
