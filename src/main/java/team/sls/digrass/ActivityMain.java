/*
 * Hosts the single-activity UI: a navigator swaps fragments in one container, and the bottom bar
 * and NFC reader follow whichever fragment is current. It creates the wallet, check, exchange and
 * presenter helpers, which all share one TaskRunner. That runner's error handler either shows an
 * offline banner or opens a dialog. While the activity is resumed, a SyncPoller posted on the
 * handler resyncs the wallets and pushes each outcome into the current fragment. Fragments reach
 * the helpers and App state through the getters here.
 */
package team.sls.digrass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.crypto.ByteBlock;

import app.ledger.LedgerClient;
import app.task.TaskRunner;
import app.ixbevio.NfcTagReader;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import team.sls.customviews.BottomNavigationBar;
import team.sls.digrass.about.AboutFragment;
import team.sls.digrass.backup.SettingsFragment;
import team.sls.digrass.checks.CheckManager;
import team.sls.digrass.card.AttachCardToPayFragment;
import team.sls.digrass.checks2.BearerQrScanFragment;
import team.sls.digrass.wallet2.EmvWalletFragment;
import team.sls.digrass.wallet2.EmvWalletPayFragment;
import team.sls.digrass.wallet2.WalletPresenter;
import team.sls.digrass.exchange.ExchangeService;
import team.sls.digrass.history.HistoryFragment;
import team.sls.digrass.transfer.QrScanFragment;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.SystemInfo;
import team.sls.digrass.wallet3.WalletFragment;
import team.sls.digrass.wallet3.WalletListFragment;

public class ActivityMain extends AppCompatActivity {
    /**
     * Request codes for permission requests. onRequestPermissionsResult maps each one to its
     * scanner screen.
     */
    public static int permissionRequestQrScan = 1;
    public static int permissionRequestBearerQrScan = 2;
    /**
     * Set in onCreate. It is package-private so SyncPoller and the callbacks can reach it.
     */
    App app;
    WalletController walletController;
    app.navigation.Navigator navigator;
    private ExchangeService exchangeService;
    private NfcTagReader cardReader;
    private BottomNavigationBar bottomNavigation;
    /**
     * True for 2000 ms after the first guarded exit request. A second request in that window
     * exits.
     */
    private boolean exitPending = false;
    private WalletPresenter walletPresenter;
    private InputMethodManager inputMethodManager;// для управления клавиатурой
    private CheckManager checkManager;
    private View syncErrorView;
    private ErrorMessages errorMessages;
    /**
     * Bound to the thread that creates the activity. syncRunnable is posted and removed through
     * it, so every posting and removal must use this same handler.
     */
    Handler handler = new Handler();
    /**
     * One instance is reused for every posting, which lets onPause drop all pending runs with a
     * single removeCallbacks.
     */
    Runnable syncRunnable = new SyncPoller(this);
    // обработчик ошибок: при серьезной ошибке показываем индикатор вместо диалога
    // если передана exception (это значит что сервер вообще не доступен) - показываем индикатор
    private TaskRunner taskRunner = new TaskRunner(err -> {
        // Codes 8, 11 and 12 and network-level causes count as critical. Code 9 also cancels the
        // running check in checkManager.
        boolean critical = false;
        // The handler reads checkManager, syncErrorView and errorMessages, which onCreate sets, so
        // it relies on tasks being started after onCreate.
        switch (err.code) {
            case 8:
            case 11:
            case 12:
                critical = true;
                break;
            case 9: {
                // Unlike codes 8, 11 and 12, this case does not set critical, so the error still
                // reaches a dialog.
                checkManager.cancelled = true;
                checkManager.processing = false;
            }
        }
        // This check runs after the code switch, so a network-level cause is critical whatever the
        // code is.
        if (err.getCause() instanceof UnknownHostException
                || err.getCause() instanceof SocketException
                || err.getCause() instanceof SocketTimeoutException) {
            critical = true;
        }
        if (critical) setSyncErrorVisible(true);
        // A critical error has just made the banner visible, so this is true exactly when the
        // error is not critical. For example, code 8 shows only the banner, while code 1 shows a
        // dialog.
        boolean showErrorDialog = syncErrorView.getVisibility() != View.VISIBLE || !critical;
        if (showErrorDialog) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.RoundedCornersDialog);
            // ErrorMessages picks a localized text for known codes and falls back to
            // err.toString().
            alertDialog.setMessage(errorMessages.getErrorMessage(err));
            alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.create().show();
        }
    });

    /**
     * A skipped sync leaves the offline banner on, so the re-sync dialog stays one tap away.
     */
    public void setSyncSkipped(boolean skipped) {
        setSyncErrorVisible(skipped);
    }

    public void setSyncErrorVisible(boolean visible) {
        syncErrorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The isStarted check avoids a second start, since both onResume and every navigation change
     * call this.
     */
    private void startCardReader() {
        if (cardReader.isStarted()) return;
        cardReader.start(new CardReaderListener(this));
    }

    private void stopCardReader() {
        cardReader.stop();
    }


    /**
     * Called by WalletSyncCallback after each poll, and forwards the outcome to the visible
     * screen. HistoryFragment refetches only on success. Any other screen ignores the outcome.
     */
    void updateSyncState(boolean success) {
        Fragment activeFragment = navigator.currentFragment();
        if (activeFragment instanceof WalletListFragment) {
            if (success) ((WalletListFragment) activeFragment).onSyncSuccess();
            else ((WalletListFragment) activeFragment).onSyncFailure();
        } else if (activeFragment instanceof WalletFragment) {
            if (success) ((WalletFragment) activeFragment).onSyncSuccess();
            else ((WalletFragment) activeFragment).onSyncFailure();
        } else if (activeFragment instanceof HistoryFragment) {
            if (success)
                ((HistoryFragment) activeFragment).fetchHistory();
        }
    }

    /**
     * The reader is stopped on the two card-payment screens and kept running everywhere else. This
     * runs on every navigation change and on resume.
     */
    private void updateCardReaderState(Fragment activeFragment) {
        if (activeFragment instanceof AttachCardToPayFragment || activeFragment instanceof EmvWalletPayFragment) {
            stopCardReader();
        } else {
            startCardReader();
        }
    }

    /**
     * The bottom bar is visible only on the three root screens it links to, with the matching item
     * selected. Every other screen hides it.
     */
    private void selectBottomNavItem(Fragment activeFragment) {
        boolean showBottom = true;
        if (activeFragment instanceof WalletListFragment) {// кошельки
            this.bottomNavigation.selectItem(R.id.itemWallets);
        } else if (activeFragment instanceof SettingsFragment) {// настройки
            this.bottomNavigation.selectItem(R.id.itemSettings);
        } else if (activeFragment instanceof AboutFragment) {// о приложении
            this.bottomNavigation.selectItem(R.id.itemAbout);
        } else {
            showBottom = false;
        }
        this.bottomNavigation.setVisibility(showBottom ? View.VISIBLE : View.GONE);
    }

    /**
     * Null when App has no stored config or could not parse it.
     */
    public SystemInfo getConfig() {
        return app.config;
    }

    /**
     * Both lookups go through App's BackupManager, keyed by wallet address.
     */
    public BalanceInfo findBalance(ByteBlock address) {
        return app.cardStorage.getBalance(address);
    }

    public LedgerClient findWallet(ByteBlock address) {
        return app.cardStorage.getWallet(address);
    }

    public String getCoinName() {
        // Returns "" when there is no config (first run, sync skipped) or it has no moneyId.
        return app.config == null || app.config.moneyId == null ? "" : app.config.moneyId;
    }

    /**
     * On confirmation it removes all stored data for the wallet, then resets the navigation root
     * to the wallet list.
     */
    public void confirmWalletDelete(LedgerClient wallet) {
        // запрашиваем подтверждение
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.RoundedCornersDialog);
        alertDialog.setMessage(getString(R.string.walletDeleteWarning));
        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            app.cardStorage.deleteAllFor(wallet.address);// подчищаем данные о кошельке
            navigator.setRootScreen(WalletListFragment.class);// обновляем кошельки
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.create().show();
    }

    /**
     * Looks up the target account against the current wallet asynchronously.
     * TransferRequestCallback then opens the amount or confirm screen, or goes back.
     */
    public void handleTransferRequest(TransferRequest request) {
        walletController.findAccountByAddress(app.getCurrentWallet(), request.address, new TransferRequestCallback(this, request));
    }

    public void activateWallet(LedgerClient virtual) {// активируем кошелек и открываем его на странице виртуального кошелька
        // The current wallet becomes the stored wallet linked to the virtual one, not the virtual
        // wallet itself.
        LedgerClient client = app.cardStorage.findParentWallet(virtual.address);// запрашиваем аддрес по уже связанному кошельку
        app.setCurrentWallet(client);// делаем кошелек активным и запрашиваем его pubkey
        walletPresenter.currentEmvWallet = virtual;// закрепляем активный виртуальный
        walletPresenter.currentEmvWallet.queryPublicKey(app.apiClient.getEndpoint());// запрашиваем его публичный ключ

        // Builds the stack of wallet list, then wallet, then virtual wallet screen, and applies it
        // in one execute() call.
        app.navigation.NavigationBuilder startActivation = navigator.newBuilder();
        startActivation.setRoot(WalletListFragment.class);
        startActivation.addScreen(WalletFragment.class);
        startActivation.addScreen(EmvWalletFragment.class);
        startActivation.execute();
    }

    /**
     * Works like activateWallet without the virtual wallet: the stack becomes the wallet list,
     * then the wallet screen.
     */
    public void switchWallet(LedgerClient newSelection) {// выбираем кошелек и открываем страницу кошелька
        app.setCurrentWallet(newSelection);// делаем кошелек активным и запрашиваем его pubkey
        app.navigation.NavigationBuilder startSelection = navigator.newBuilder();
        startSelection.setRoot(WalletListFragment.class);
        startSelection.addScreen(WalletFragment.class);
        startSelection.execute();
    }

    /**
     * Without a focused view there is no window token to hide from, so nothing happens. Focus is
     * cleared first, so no field stays focused once the keyboard closes.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) return;
        view.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus comes first because showSoftInput targets the view that has focus.
     */
    public void showKeyBoard(View view) {
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    public WalletController getWalletController() {
        return walletController;
    }

    public WalletPresenter getWalletPresenter() {
        return walletPresenter;
    }

    public ExchangeService getExchangeService() {
        return exchangeService;
    }

    public app.navigation.Navigator getNavigator() {
        return navigator;
    }

    public List<LedgerClient> getWallets() {
        return app.cardStorage.listWallets();
    }

    /**
     * Back is fully delegated to the navigator and never reaches the default activity behavior.
     */
    @Override
    public void onBackPressed() {
        navigator.goBack();
    }

    /**
     * Order matters here. The navigator and its listener exist before any screen is set. The
     * helpers exist before handleIntent uses them. SyncFragment becomes root last, so a sync runs
     * on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (App) this.getApplication();// получаем ссылку на приложение
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cardReader = new NfcTagReader(this);
        errorMessages = new ErrorMessages(this);

        navigator = new app.navigation.Navigator(this, R.id.fragmentContainer);
        // Runs on each navigation change, so the bottom bar and NFC reader always match the
        // visible fragment.
        navigator.setListener(fragment -> {
            selectBottomNavItem(fragment);
            updateCardReaderState(fragment);
        });

        // The first guarded request shows a hint and arms exitPending for 2000 ms. A second
        // request within that time calls navigator.exit(). The guard returns true on both paths.
        navigator.setRootGuard(targetRoot -> {
            boolean repeatExitRequest = this.exitPending;
            if (repeatExitRequest){
                navigator.exit();
            } else {
                this.exitPending = true;
                ColorSnackbar.showMessage(this, getString(R.string.tapToExit));
                Handler exitHandler = new Handler(Looper.getMainLooper());
                exitHandler.postDelayed(() -> exitPending = false, 2000);
            }
            return true;
        });

        bottomNavigation = findViewById(R.id.bottomNavigationBar);
        // Each bottom item replaces the root with its own screen. Unknown ids are ignored.
        bottomNavigation.setMenuItemClickListener(selectedItem -> {
            switch (selectedItem){
                case R.id.itemWallets: {
                    navigator.setRootScreen(WalletListFragment.class);
                    break;
                }
                case R.id.itemAbout: {
                    navigator.setRootScreen(AboutFragment.class);
                    break;
                }
                case R.id.itemSettings: {
                    navigator.setRootScreen(SettingsFragment.class);
                    break;
                }
            }
        });

        // All four helpers run their tasks through taskRunner. They must exist before handleIntent
        // below.
        walletController = new WalletController(this, taskRunner);
        checkManager = new CheckManager(this, taskRunner);
        exchangeService = new ExchangeService(this, taskRunner);
        walletPresenter = new WalletPresenter(this, taskRunner);
        syncErrorView = findViewById(R.id.textSyncError);
        // Tapping the banner opens the offline dialog, unless SyncFragment is already the current
        // screen.
        syncErrorView.setOnClickListener(view -> {
            boolean syncIsOngoing = navigator.currentFragment() instanceof SyncFragment;
            if (syncIsOngoing) return;
            navigator.addScreen(SyncOfflineDialogFragment.class);
        });
        // The launch intent is handled with false here, while later intents arrive through
        // onNewIntent with true.
        walletController.handleIntent(getIntent(), false);

        // при создании синхронизируем с сервером
        navigator.setRootScreen(SyncFragment.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        walletController.handleIntent(intent, true);
    }

    /**
     * Polling and NFC reading stop while the activity is paused, and onResume restarts both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(syncRunnable);
        stopCardReader();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, is ignored.
        if (grantResults.length < 1) return;

        // A scanner screen opens only when the first permission was granted. A denial leaves the
        // current screen as it is.
        if (requestCode == permissionRequestQrScan && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navigator.addScreen(QrScanFragment.class);
        } else if (requestCode == permissionRequestBearerQrScan && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navigator.addScreen(BearerQrScanFragment.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the poller for an immediate first run. After that it reschedules itself every
        // requestTimeout.
        handler.post(syncRunnable);
        // Restores the reader state for the current screen, since onPause stopped it.
        updateCardReaderState(navigator.currentFragment());
    }

    /**
     * Returns balanceToSpend of the current wallet. Returns 0 when no wallet is selected or no
     * balance is stored for it.
     */
    public long getWalletBalance() {
        LedgerClient client = app.getCurrentWallet();
        if (client == null) return 0;
        BalanceInfo info = this.findBalance(client.address);
        if (info == null) return 0;
        return info.balanceToSpend;
    }
}
