/*
 * Shows the wallet that app.getCurrentWallet returns, with its balance and account details, plus
 * buttons that push the transfer, invoice, check, EMV wallet, exchange and history screens.
 * onCreateView binds the views and then either shows cached data followed by a background refresh,
 * or starts a blocking sync. On the blocking path, syncWallet hands WalletAccountListener to
 * loadAccountInfo, and on success that listener calls reload. reload hands WalletRefreshListener
 * to refreshWallet, which ends in onSyncSuccess or onSyncFailure. The view fields are shared with
 * those listeners, so syncWallet and reload rely on onCreateView having bound them first.
 */
package team.sls.digrass.wallet3;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textview.MaterialTextView;

import java.text.MessageFormat;

import app.ledger.LedgerClient;
import app.navigation.Screen;

import team.sls.customviews.SquareImageView;
import team.sls.customviews.TextButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PhoneUtils;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.ChecksFragment;
import team.sls.digrass.customviews.DigrassButton;
import team.sls.digrass.customviews.ExpandableAccountInfoView;
import team.sls.digrass.customviews.ProgressView;
import team.sls.digrass.exchange.ExchangeFragment;
import team.sls.digrass.history.HistoryFragment;
import team.sls.digrass.invoice.InvoiceCreateFragment;
import team.sls.digrass.notification.NotificationItem;
import team.sls.digrass.transfer.TransferMenuFragment;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.wallet2.CreateEmvWalletFragment;
import team.sls.digrass.wallet2.EmvWalletFragment;

public class WalletFragment extends BaseFragment {

    /**
     * The additional toolbar button opens the delete confirmation; it is hidden during a blocking
     * sync and shown again after a successful load or refresh.
     */
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;

    ProgressView progressView;
    View syncErrorLayout;
    ExpandableAccountInfoView accountInfoView;
    private MaterialTextView balanceText;
    private View notificationDot;

    /**
     * Locks the screen into a progress state until WalletAccountListener reports back. retry is
     * passed straight to loadAccountInfo: true on first open (several tries with pauses), false
     * from the try-again button (one try).
     */
    private void syncWallet(boolean retry) {
        swipeRefresh.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        syncErrorLayout.setVisibility(View.GONE);
        toolbar.setAdditionalButtonVisible(false);

        walletController.loadAccountInfo(app.getCurrentWallet(), retry,
                new WalletAccountListener(this)
        );
    }

    /**
     * Shows the activity-wide balance and the current wallet's history dot, and does nothing with
     * no wallet selected. A missing notification entry hides the dot, the same as one without
     * updates.
     */
    private void updateBalance() {
        LedgerClient account = app.getCurrentWallet();
        if (account == null)
            return;

        String text = PriceUtils.formatAmount(activity.getWalletBalance());
        balanceText.setText(text);

        NotificationItem item = walletController.getHistoryNotification(account.address);
        if (item != null && item.hasUpdates) {
            notificationDot.setVisibility(View.VISIBLE);
        } else {
            notificationDot.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the EMV wallet that cardStorage links to the current wallet's address, or the creation
     * screen when there is none; does nothing with no current wallet.
     */
    private void openEmvWallet() {

        if (app.getCurrentWallet() == null)
            return;

        LedgerClient wallet = app.cardStorage.findEmvWallet(app.getCurrentWallet().address);
        if (wallet != null) {
            // The EMV wallet is stored in walletPresenter before the screen is pushed, so
            // EmvWalletFragment can read it.
            walletPresenter.currentEmvWallet = wallet;
            walletPresenter.currentEmvWallet.queryPublicKey(app.apiClient.getEndpoint());
            navigator.addScreen(EmvWalletFragment.class);
        } else {
            navigator.addScreen(CreateEmvWalletFragment.class);
        }
    }

    /**
     * Shows a bottom sheet with a QR code built from a TransferRequest for the current wallet's
     * address. Without the image view or a current wallet, the sheet still opens but has no QR.
     */
    private void showQrSheet() {

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.sheet_menu_qr);
        // Skipping the collapsed state makes a drag down hide the sheet instead of leaving it half
        // open.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setSkipCollapsed(true);

        LedgerClient account = app.getCurrentWallet();
        SquareImageView qrImage = dialog.findViewById(R.id.imageQrCode);
        if (qrImage != null && account != null) {
            Bitmap qr = new TransferRequest(account.address).toQrBitmap();
            qrImage.setImageBitmap(qr);
        }

        // The balance stays hidden while the sheet is up, and the dismiss listener restores it on
        // any kind of dismissal.
        balanceText.setVisibility(View.INVISIBLE);
        dialog.show();
        dialog.setOnDismissListener(di -> balanceText.setVisibility(View.VISIBLE));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
        View root = layoutInflater.inflate(R.layout.fragment_wallet, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        // The confirmation gets whichever wallet is current at click time.
        toolbar.setAdditionalButtonClickListener(view -> activity.confirmWalletDelete(app.getCurrentWallet()));
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh runs the background refresh, not the blocking sync.
        swipeRefresh.setOnRefreshListener(this::reload);

        progressView = root.findViewById(R.id.progressView);
        progressView.setText(activity.getString(R.string.sync));
        syncErrorLayout = root.findViewById(R.id.syncErrorLayout);
        TextButton tryAgainButton = root.findViewById(R.id.buttonTryAgain);
        // Try again is only reachable after WalletAccountListener.onError has shown the error
        // layout.
        tryAgainButton.setOnClickListener(view -> syncWallet(false));

        LedgerClient account = app.getCurrentWallet();
        // With no wallet selected, the name and phone fields stay unset and the progress text
        // keeps the generic sync string set above.
        if (account != null) {
            ((MaterialTextView) root.findViewById(R.id.textPam)).setText(account.memo);
            MaterialTextView phoneText = root.findViewById(R.id.textPhone);
            String phone = account.label;
            // A label of exactly four characters is shown as is, and any other length goes through
            // PhoneUtils.formatPhone; the progress text reuses the shown value.
            if (phone.length() != 4)
                phone = PhoneUtils.formatPhone(phone);
            phoneText.setText(phone);
            progressView.setText(MessageFormat.format(activity.getString(R.string.walletSync), phone, account.memo));
        }

        balanceText = root.findViewById(R.id.textBalance);
        notificationDot = root.findViewById(R.id.viewNotificationDot);
        SquareImageView qrImage = root.findViewById(R.id.imageQr);
        qrImage.setOnClickListener(v -> showQrSheet());

        ShapeBuilder shapeBuilder = new ShapeBuilder(qrImage);
        shapeBuilder.setRippleColorRes(R.color.colorRipple);
        shapeBuilder.setStrokeColorRes(R.color.colorPrimary);
        shapeBuilder.build();

        AppCompatImageView arrowImage = root.findViewById(R.id.imageArrow);

        accountInfoView = root.findViewById(R.id.expandableAccountInfoView);
        View infoRow = root.findViewById(R.id.viewAccountInfo);
        shapeBuilder = new ShapeBuilder(infoRow);
        shapeBuilder.setRippleColorRes(R.color.colorRipple);
        shapeBuilder.build();
        infoRow.setOnClickListener(v -> accountInfoView.toggle(arrowImage));

        MaterialTextView coinText = root.findViewById(R.id.textCoin);
        coinText.setText(activity.getCoinName());

        ((DigrassButton) root.findViewById(R.id.buttonTransfer)).setOnClickListener(v -> navigator.addScreen(TransferMenuFragment.class));
        ((DigrassButton) root.findViewById(R.id.buttonInvoice)).setOnClickListener(v -> navigator.addScreen(InvoiceCreateFragment.class));
        ((DigrassButton) root.findViewById(R.id.buttonChecks)).setOnClickListener(v -> navigator.addScreen(ChecksFragment.class));
        ((DigrassButton) root.findViewById(R.id.buttonEmvWallet)).setOnClickListener(v -> openEmvWallet());
        ((DigrassButton) root.findViewById(R.id.buttonExchange)).setOnClickListener(v -> navigator.addScreen(ExchangeFragment.class));
        ((DigrassButton) root.findViewById(R.id.buttonHistory)).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The flag is false here because this is the regular wallet's history.
            bundle.putBoolean("IS_EMV_WALLET", false);
            Screen screen = new Screen(HistoryFragment.class);
            screen.withArgs(bundle);
            navigator.addScreen(screen);
        });

        // With a known wallet the cached balance shows at once and a background refresh follows.
        // Otherwise a blocking sync with retry=true runs first.
        if (walletController.hasAccountInfo(app.getCurrentWallet())) {
            updateBalance();
            reload();
            // On this path the account info comes from the cache; on the blocking path
            // WalletAccountListener.onResult fills it instead.
            accountInfoView.setDigrassAccount(walletController.findAccountInfo(app.getCurrentWallet()));
        } else {
            syncWallet(true);
        }

        return root;
    }

    /**
     * Starts a background refresh of the current wallet with the spinner on. Pull to refresh, the
     * cached path in onCreateView and WalletAccountListener after a first load all call it. Unlike
     * syncWallet, it leaves the rest of the screen usable.
     */
    final void reload() {
        swipeRefresh.setRefreshing(true);
        walletController.refreshWallet(app.getCurrentWallet(), new WalletRefreshListener(this));
    }

    public void onSyncSuccess() {
        swipeRefresh.setRefreshing(false);
        updateBalance();
        toolbar.setAdditionalButtonVisible(true);
    }

    /**
     * On failure only the spinner stops; the old balance stays and no error layout appears.
     */
    public void onSyncFailure() {
        swipeRefresh.setRefreshing(false);
    }
}
