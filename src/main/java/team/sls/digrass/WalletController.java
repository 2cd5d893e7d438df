/*
 * Runs the app's wallet operations on top of the ledger client and local storage. Each public
 * action wraps its work in an AsyncTask and submits it to the TaskRunner under a queue id.
 * Per-wallet work uses the wallet address in hex; registration, backup and init use
 * "COMMON_EXECUTOR_ID"; sync of all wallets and history checks each have their own id. State is
 * shared through app.cardStorage, app.prefStorage, the registration Account that initApp replaces,
 * and public fields that screens fill in before calling sendPayment or that handleIntent fills
 * while the user is not authorized. Registration expects initApp, then requestOtp, then register.
 */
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

public class WalletController {
    private ActivityMain activity;
    private App app;
    private Account registration;
    private NotificationHelper notifications;
    private TaskRunner executor;

    public WalletController(ActivityMain activity, TaskRunner executor) {
        this.activity = activity;
        this.executor = executor;
        // The cast requires the activity's application object to be an App.
        this.app = (App) activity.getApplication();
        this.notifications = new NotificationHelper(activity);
        // initApp replaces it; this one keeps registration usable when the first sync was skipped.
        this.registration = new Account(app.apiClient.getEndpoint());
    }

    /**
     * Returns null for a null URI, a null stream or any read failure, and handleIntent treats all
     * of these as no backup. Otherwise the whole stream is read in 2048-byte chunks into one
     * block.
     */
    private ByteBlock readBackupFromUri(Uri uri) {
        byte[] backup = null;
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
                backup = byteBuffer.toByteArray();
                inputStream.close();
            }
        } catch (Throwable throwable) {
            return null;
        }
        return new ByteBlock(backup);
    }

    private static final int RETRY_COUNT = 3;

    /**
     * Without retry, one call is made and its exception propagates unchanged. With retry, the loop
     * runs from 0 to RETRY_COUNT, making 4 attempts, each preceded by a 3000 ms sleep, so a full
     * failure takes at least 12 s and throws a Check wrapping the last error.
     */
    private AccountInfo fetchWithRetry(LedgerClient wallet, boolean retry) {
        Throwable error = null;
        if(!retry) return wallet.getAddressInfo();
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
     * The phone is null for an account found by address, and the phone searched for otherwise.
     */
    private void recordCounterparty(ByteBlock walletAddress, AccountInfo accountInfo, String phone) {
        // The counterparty is filed under the searching wallet's own address, which is what
        // getCounterparties later lists by.
        Counterparty counterparty = new Counterparty(walletAddress, accountInfo.address, phone, accountInfo);
        app.cardStorage.saveCounterparty(counterparty);
    }

    private List<HistoryItem> loadHistory(final LedgerClient wallet) {
        // Fetches only records from the stored block time onwards, so each call is incremental per
        // wallet.
        List<TransactionRecord> transactionRecords = wallet.getHistory(app.cardStorage.getLastBlockTime(wallet.address), true);
        List<HistoryItem> historyItems = new ArrayList();
        for (TransactionRecord transactionRecord : transactionRecords) {
            Transfer transfer = transactionRecord.signedTransfer.transfer;
            // Server records are stored as APPROVED with their block time, unlike the local
            // PAYMENT_ORDER items made by sendPayment.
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
        // History is saved before the cursor moves, so if saving throws, the same records are
        // fetched again next time.
        app.cardStorage.saveHistory(historyItems);
        // The cursor is set just past the newest block seen; for example, a newest block time of
        // 1000 stores 1001, so that record is not fetched again.
        long nextBlockTime = LedgerClient.maxBlockTime(transactionRecords) + 1;
        app.cardStorage.saveLastBlockTime(wallet.address, nextBlockTime);
        return historyItems;
    }

    /**
     * The address-info result is discarded; the call only aborts the sync if it throws. Storage is
     * written only when balances differ, and the wallet is flagged as having updates before the
     * balance is saved.
     */
    private void syncWallet(final LedgerClient wallet) {
        BalanceInfo localBalance, walletBalance;
        boolean isUpdated = false;
        // The wallet is reconnected to the current endpoint on every sync, so a reset done by
        // initApp takes effect here.
        wallet.connect(app.apiClient.getEndpoint());
        fetchWithRetry(wallet, false);
        localBalance = app.cardStorage.getBalance(wallet.address);
        walletBalance = wallet.getBalance();
        if (LedgerClient.isDifferent(localBalance, walletBalance)) {
            setHistoryNotification(wallet.address, true);
            app.cardStorage.saveBalance(walletBalance, wallet.address);
            isUpdated = true;
        }
        final boolean isUpdatedFinal = isUpdated;
        // The flag is copied to a final local because the lambda can only capture effectively
        // final variables; the loop runs on the UI thread.
        activity.runOnUiThread(() -> {
            // Notifies for every item with updates, not just this wallet, whenever this wallet
            // changed and notifications are on.
            app.cardStorage.listNotifications().forEach((item) -> {
                if (item.hasUpdates && isUpdatedFinal && app.prefStorage.isShowNotifications()) {
                    notifications.showNotification(activity.findWallet(item.walletAddress));
                }
            });
        });
    }

    /**
     * Lists the counterparties recorded by findAccountByAddress and findAccountByPhone for this
     * wallet.
     */
    public List<Counterparty> getCounterparties(ByteBlock walletAddress) {
        return app.cardStorage.listCounterparties(walletAddress);
    }

    /**
     * Reads only the stored copy saved by loadAccountInfo; it makes no network call, and it
     * returns null for a null wallet.
     */
    public AccountInfo findAccountInfo(LedgerClient wallet) {
        if (wallet == null) {
            return null;
        }
        return app.cardStorage.getAccountInfo(wallet.address);
    }

    /**
     * Without a "walletAddress" extra, the intent data is read as a backup file. When not
     * authorized, the backup or address is kept in pendingBackup or pendingWalletAddress for
     * later.
     */
    public void handleIntent(Intent intent, boolean isAuthorized) {
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("walletAddress")) {
            ByteBlock backup = readBackupFromUri(intent.getData());
            if (backup != null) {
                if(isAuthorized) {
                    activity.getNavigator().addScreen(buildImportScreen(backup));
                } else {
                    pendingBackup = backup;
                }
            }
        } else {
            String address = intent.getStringExtra("walletAddress");
            if (address == null) {
                return;
            }
            if(isAuthorized) {
                for (LedgerClient wallet : activity.getWallets()) {
                    try {
                        // A malformed hex address or any other failure is swallowed, and the loop
                        // moves on; only the first matching wallet is acted on.
                        if (wallet.address.contentEquals(ByteBlock.fromHex(address))) {
                            // A wallet with a valid card number is activated; any other matching
                            // wallet is only switched to.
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
                pendingWalletAddress = address;
            }
        }
    }

    public void setHistoryNotification(ByteBlock walletAddress, boolean hasUpdates) {
        NotificationItem item = new NotificationItem(walletAddress, hasUpdates);
        app.cardStorage.saveNotification(item);
    }

    public void findAccountByAddress(LedgerClient wallet, ByteBlock address, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo accountInfo = wallet.getAccountInfo(address);
            // Records the counterparty with no phone before the result is returned.
            recordCounterparty(wallet.address, accountInfo, null);
            return accountInfo;
        });
        asyncTask.setCallback(resultCallback::onResult);
        // Queued on the searching wallet's own queue, in order with other work on that wallet.
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    /**
     * Set by the transfer screens before sendPayment, which reads it in the worker.
     */
    public TransferRequest pendingTransfer;
    /**
     * The receiver that sendPayment pays to; its userInfo must be present.
     */
    public AccountInfo receiverAccount;
    public TransferRequest pendingInvoice;
    /**
     * Set by sendPayment to the PAYMENT_ORDER item it stored.
     */
    public HistoryItem lastPayment;
    /**
     * Set to true only in the success callback of initApp.
     */
    public boolean initialized;
    /**
     * Kept by handleIntent when the user is not yet authorized.
     */
    public String pendingWalletAddress;
    /**
     * Backup bytes kept by handleIntent when the user is not yet authorized; buildImportScreen can
     * turn it into a screen later.
     */
    public ByteBlock pendingBackup;

    /**
     * receiverAccount and pendingTransfer are read when the task runs, not at call time, so they
     * must stay set until then. The balance object passed to createTransfer is the one saved
     * afterwards.
     */
    public void sendPayment(LedgerClient wallet, TaskRunner.ResultCallback<String> resultCallback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo receiver = receiverAccount;
            TransferRequest request = pendingTransfer;
            BalanceInfo senderBalance = app.cardStorage.getBalance(wallet.address);
            Transfer transfer = wallet.createTransfer(receiver.address, request.amount, senderBalance, request.description);
            app.cardStorage.saveBalance(senderBalance, wallet.address);
            String senderPam = wallet.memo;
            String receiverPam = receiver.userInfo.userPam;
            // The timestamp comes from the device clock, not a block time, and there is no server
            // record; loadHistory later stores the confirmed record as APPROVED.
            HistoryItem historyItem = new HistoryItem(wallet.address,
                    transfer.senderSignature,
                    transfer.amount,
                    System.currentTimeMillis(),
                    transfer.comment,
                    HistoryItem.HistoryStatus.PAYMENT_ORDER,
                    transfer.senderAddress,
                    senderPam,
                    transfer.destinationAddress,
                    receiverPam,
                    null);
            app.cardStorage.appendHistory(historyItem);
            lastPayment = historyItem;
            // The result text is empty, and callers find the payment in lastPayment.
            return "";
        });
        asyncTask.setCallback(resultCallback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public void findAccountByPhone(LedgerClient wallet, String phone, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo accountInfo = wallet.queryAddress(phone);
            recordCounterparty(wallet.address, accountInfo, phone);
            return accountInfo;
        });
        asyncTask.setCallback(resultCallback::onResult);
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public void syncAllWallets(TaskRunner.ResultCallback<String> resultCallback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            for (LedgerClient wallet : activity.getWallets()) {
                // If syncing a wallet that has account info throws, the whole task fails and later
                // wallets are not synced in that run. Wallets without account info cannot stop the
                // loop.
                if (hasAccountInfo(wallet)) {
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
     * Needs registration, made in the constructor and again by initApp. The key is generated before the account is created.
     */
    public void register(String otp, TaskRunner.ResultCallback<LedgerClient> callback) {
        AsyncTask<LedgerClient> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // A fresh key is generated for each call, so a retried registration uses a new key.
            registration.generateKey();
            LedgerClient wallet = registration.createAccount(otp);
            // Connected and stored before the result is returned, so the new wallet is ready for
            // the per-wallet methods.
            wallet.connect(app.apiClient.getEndpoint());
            app.cardStorage.addWallet(wallet);
            return wallet;
        });
        asyncTask.setCallback((wallet) -> {
            callback.onResult(wallet);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void exportBackup(List<LedgerClient> wallets, String password, TaskRunner.ResultCallback<String> callback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            app.cardStorage.exportBackup(wallets, password);
            return "";
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    /**
     * With resetClient, the API client is reset before the config is fetched. That happens when
     * the user chooses to retry a sync.
     */
    public void initApp(boolean resetClient, TaskRunner.ResultCallback<SystemInfo> callback) {
        AsyncTask<SystemInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            if (resetClient) {
                app.apiClient.reset();
            }
            SystemInfo config = app.apiClient.fetchConfig();
            // Rebuilt after fetchConfig so that registration uses the endpoint in effect now,
            // including one chosen after a reset.
            registration = new Account(app.apiClient.getEndpoint());
            app.setConfig(config);
            app.persistState();
            // The host and port from the check manager are saved to preferences as the VR server.
            Pair<String, Integer> vrHost = activity.getCheckManager().getVrHost();
            app.prefStorage.setVrServer(vrHost.first, vrHost.second);
            return config;
        });
        asyncTask.setCallback((config) -> {
            initialized = true;
            callback.onResult(config);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void decryptBackup(byte[] backup, String password, TaskRunner.ResultCallback<List<LedgerClient>> callback) {
        AsyncTask<List<LedgerClient>> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // Decryption only yields the wallets; importWallets then stores them with the same
            // password.
            return app.cardStorage.importBackup(backup, password);
        });
        asyncTask.setCallback((wallets) -> {
            callback.onResult(wallets);
        });
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    /**
     * Reports the show-notifications preference.
     */
    public boolean isNotificationsEnabled() {
        return app.prefStorage.isShowNotifications();
    }

    public Account getRegistration() {
        return registration;
    }

    public List<HistoryItem> getHistory(ByteBlock walletAddress) {
        return app.cardStorage.listHistory(walletAddress);
    }

    public void refreshWallet(LedgerClient wallet, TaskRunner.ResultCallback<String> callback) {
        if (wallet == null) {
            // A null wallet is reported at once on the caller's thread, with no task queued.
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

    public void loadAccountInfo(LedgerClient wallet, final boolean retry, TaskRunner.ResultCallback<AccountInfo> resultCallback) {
        if (wallet == null) {
            resultCallback.onError(new Check());
            return;
        }
        AsyncTask<AccountInfo> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            AccountInfo result;
            try {
                // With retry, the attempts are made with sleeps; otherwise a single attempt is
                // made.
                result = fetchWithRetry(wallet, retry);
            } catch (Throwable throwable) {
                activity.runOnUiThread(() -> {
                    resultCallback.onError(new Check(throwable));
                });
                return null;
            }
            // Saved only after a successful fetch, so from then on hasAccountInfo is true and
            // syncAllWallets lets that wallet's sync errors fail the run.
            app.cardStorage.saveAccountInfo(result, wallet.address);
            return result;
        });
        // A failed fetch has already reported its error from the worker and returns null.
        asyncTask.setCallback((accountInfo) -> {
            if (accountInfo != null) {
                resultCallback.onResult(accountInfo);
            }
        });
        // Queued on the wallet's own queue, so with retry the sleeps hold back that wallet's other
        // tasks.
        executor.execute(wallet.address.toHex(), asyncTask, resultCallback);
    }

    public void requestOtp(String phone, TaskRunner.ResultCallback<String> callback) {
        AsyncTask<String> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // Needs registration from initApp. The phone is set before the OTP is requested.
            registration.setPhone(phone);
            registration.requestOtp();
            return "";
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public void importWallets(List<LedgerClient> wallets, String password, TaskRunner.ResultCallback<Integer> callback) {
        AsyncTask<Integer> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            // Returns whatever Integer restoreBackup gives for these wallets.
            return app.cardStorage.restoreBackup(wallets, password);
        });
        asyncTask.setCallback(callback::onResult);
        executor.execute("COMMON_EXECUTOR_ID", asyncTask, callback);
    }

    public boolean hasAccountInfo(LedgerClient wallet) {
        if (wallet == null) {
            return false;
        }
        return app.cardStorage.getAccountInfo(wallet.address) != null;
    }

    public NotificationItem getHistoryNotification(ByteBlock walletAddress) {
        return app.cardStorage.findNotification(walletAddress);
    }

    /**
     * Loads history only for wallets whose notification item has updates. true means history was
     * fetched, not that new items arrived.
     */
    public void checkHistoryUpdates(LedgerClient wallet, TaskRunner.ResultCallback<Boolean> callback) {
        AsyncTask<Boolean> asyncTask = new AsyncTask<>();
        asyncTask.setWork(() -> {
            NotificationItem notification = getHistoryNotification(wallet.address);
            // A missing notification item counts as no updates, and the result is false.
            if (notification != null && notification.hasUpdates) {
                loadHistory(wallet);
                return true;
            }
            return false;
        });
        asyncTask.setCallback(callback::onResult);
        // Runs on its own queue, separate from the wallet's queue and from syncAllWallets.
        executor.execute("HISTORY_UPDATES_EXECUTOR_ID", asyncTask, callback);
    }

    public void setNotificationsEnabled(boolean enabled) {
        app.prefStorage.setShowNotifications(enabled);
    }

    public Screen buildImportScreen(ByteBlock backup) {
        Bundle bundle = new Bundle();
        // ImportBackupFragment receives the raw backup bytes under "WALLETS_BINARY".
        bundle.putByteArray("WALLETS_BINARY", backup.toByteArray());
        Screen screen = new Screen(ImportBackupFragment.class);
        screen.withArgs(bundle);
        return screen;
    }

    /**
     * When permission is missing, the scan screen is not opened here; the request result arrives
     * under permissionRequestQrScan.
     */
    public void requestCameraPermission() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityMain.permissionRequestQrScan);
        } else {
            activity.getNavigator().addScreen(QrScanFragment.class);
        }
    }

    public void cancelNotification(ByteBlock walletAddress) {
        notifications.cancelNotification(walletAddress);
    }
}
