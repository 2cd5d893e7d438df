/*
 * Main screen of the EMV wallet. It shows the card number and spendable balance and opens the
 * top-up, payment, cash-out and history screens. Each resume and each swipe-to-refresh calls
 * loadData, which hides the balance, disables the four buttons and asks the presenter to refresh.
 * EmvWalletRefreshCallback then enables the buttons again and, on success, shows the balance. The
 * payment button refreshes first and opens the payment screen only when the refresh ends,
 * whichever way it ends.
 */
package team.sls.digrass.wallet2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import app.navigation.Screen;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;
import team.sls.digrass.history.HistoryFragment;

public class EmvWalletFragment extends BaseFragment {

    private DigrassButton
            topUpButton,
            paymentButton,
            cashButton,
            historyButton;

    /**
     * Package-private so EmvWalletRefreshCallback can update these views when a refresh ends.
     */
    SwipeRefreshLayout refreshLayout;
    MaterialTextView balanceText;
    MaterialTextView coinText;

    /**
     * Run by EmvWalletRefreshCallback after either outcome of a refresh. loadData takes null when
     * nothing should follow.
     */
    interface RefreshDoneListener {

        void onRefreshDone();

    }

    private void loadData(RefreshDoneListener listener) {
        // Disabled until EmvWalletRefreshCallback enables them on either outcome.
        setButtonsEnabled(false);
        refreshLayout.setRefreshing(true);
        // Hidden while loading, and shown again only after a successful refresh.
        balanceText.setVisibility(View.INVISIBLE);
        coinText.setVisibility(View.INVISIBLE);

        walletPresenter.refreshBalance(new EmvWalletRefreshCallback(this, listener));
    }

    void setButtonsEnabled(boolean enabled) {
        topUpButton.setEnabled(enabled);
        paymentButton.setEnabled(enabled);
        cashButton.setEnabled(enabled);
        historyButton.setEnabled(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_emv_wallet, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(
                view1 -> navigator.goBack()
        );
        toolbar.setAdditionalButtonClickListener(
                view1 -> showDeleteDialog()
        );

        {
            // Read once when the view is built, not on each refresh.
            String cardNumber = walletPresenter.getCardNumber();
            MaterialTextView text = view.findViewById(R.id.textCardNumber);
            text.setText(cardNumber);
        }

        topUpButton = view.findViewById(R.id.buttonTopUp);
        topUpButton.setOnClickListener(view12 -> {
            navigator.addScreen(TopUpAmountFragment.class);
        });

        paymentButton = view.findViewById(R.id.buttonPayment);
        paymentButton.setOnClickListener(view1 -> {
            // Opening the payment screen from the listener means it reads the balance just fetched
            // for its order number. After a failed refresh the balance is null, so that screen
            // skips setting the order number.
            loadData(() -> {
                navigator.addScreen(EmvWalletPayFragment.class);
            });
        });

        cashButton = view.findViewById(R.id.buttonCashFromEmvWallet);
        historyButton = view.findViewById(R.id.buttonHistory);

        balanceText = view.findViewById(R.id.textBalance);
        String coin = activity.getCoinName();
        coinText = view.findViewById(R.id.textCoin);
        coinText.setText(coin);

        cashButton.setOnClickListener(v -> {
            navigator.addScreen(CashFromEmvWalletFragment.class);
        });

        historyButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putBoolean("IS_EMV_WALLET", true);

            Screen nextScreen = new Screen(HistoryFragment.class);
            nextScreen.withArgs(args);

            navigator.addScreen(nextScreen);
        });

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(
                () -> loadData(null)
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume also updates the balance after top-up or cash-out, since both
        // pop back to this screen.
        loadData(null);
    }

    private void showDeleteDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        builder.setMessage(getString(R.string.emvWalletDeleteAlert));
        builder.setPositiveButton(
                getString(R.string.yes),
                (dialog, which) -> {
                    // The wallet is deleted before leaving this screen, and the dialog is
                    // dismissed last.
                    walletPresenter.deleteWallet();
                    navigator.goBack();
                    dialog.dismiss();
                }
        );
        builder.setNegativeButton(
                getString(R.string.no),
                (dialog, which) -> dialog.dismiss()
        );
        builder.create().show();
    }

}
