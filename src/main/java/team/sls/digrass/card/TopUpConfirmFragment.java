/*
 * Confirms a top-up of the card by the amount passed from TopUpAmountFragment and submits it
 * through checkManager with the current wallet. submitTopUp puts the button into a loading,
 * disabled state before the request. TopUpConfirmCallback or the catch block below restores it
 * when the request fails. While the screen is in front, the guard set in onResume decides what
 * back does; onPause clears it and stops the session.
 */
package team.sls.digrass.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import app.ledger.LedgerClient;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class TopUpConfirmFragment extends BaseFragment {
    ProgressButton topUpButton;
    private long amount;

    private void submitTopUp() {
        LedgerClient ledgerClient = app.getCurrentWallet();
        // Without a current wallet the press does nothing and the button stays enabled.
        if (ledgerClient == null) {
            return;
        }

        try {
            // The sync error indicator is hidden before each attempt.
            activity.setSyncErrorVisible(false);
            topUpButton.setLoading(true);
            topUpButton.setEnabled(false);
            checkManager.topUpMobileCard(ledgerClient, amount, new TopUpConfirmCallback(this));
        } catch (Throwable e) {
            topUpButton.setLoading(false);
            topUpButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        navigator.clearGuard();
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_top_up_mobile_card_confirm, container, false);
        checkManager.mobileCard.emulationManager.setReadOnly(true);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(clicked -> navigator.goBack());
        topUpButton = layout.findViewById(R.id.buttonTopUp);
        topUpButton.setOnClickListener(clicked -> submitTopUp());
        topUpButton.setEnabled(false);

        Bundle args = getArguments();
        if (args != null) {
            // getLong without a default gives 0 for a missing key, so the button below stays
            // disabled.
            amount = args.getLong("AMOUNT");
        }

        MaterialTextView amountText = layout.findViewById(R.id.textAmount);
        amountText.setText(PriceUtils.formatAmount(amount));
        MaterialTextView coinNameText = layout.findViewById(R.id.textCoin);
        coinNameText.setText(activity.getCoinName());

        if (amount > 0) {
            topUpButton.setEnabled(true);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a top-up waits, back asks to cancel it; otherwise it returns to the card screen
        navigator.setGuard(entry -> {
            if (checkManager.processing) {
                checkManager.confirmTransferToCreditOrganization(true);
            } else {
                navigator.popToClass(MobileCheckCardFragment.class);
            }

            return true;
        });

        checkManager.resumeSession();
    }
}
