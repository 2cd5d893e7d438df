/*
 * Shows the top-up amount passed as the "AMOUNT" argument and, when confirmed, asks the presenter
 * to top up the EMV wallet by it. The button is enabled only for a positive amount. During a
 * request it stays locked and loading until TopUpCallback resets it or returns to
 * EmvWalletFragment.
 */
package team.sls.digrass.wallet2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;

public class TopUpConfirmFragment extends BaseFragment {

    /**
     * Package-private so TopUpCallback can reset it after a failed request.
     */
    ProgressButton confirmButton;
    private long amount;

    /**
     * If hideKeyboard throws, no request is sent, the button is reset and the error is shown.
     */
    private void requestTopUp() {
        // A synchronous throw from topUp itself lands in the same catch and resets the button too.
        try {
            activity.hideKeyboard();

            confirmButton.setLoading(true);
            confirmButton.setEnabled(false);
            walletPresenter.topUp(amount, new TopUpCallback(this));
        } catch (Throwable th) {
            confirmButton.setLoading(false);
            confirmButton.setEnabled(true);
            ColorSnackbar.showMessage(activity, th.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_top_up_emv_wallet_confirm, container, false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view1 -> navigator.goBack()
        );
        
        confirmButton = view.findViewById(R.id.buttonTopUp);
        confirmButton.setOnClickListener(v -> {
            requestTopUp();
        });
        // Starts disabled and is enabled below only when the amount is above 0, so a missing
        // argument or a zero amount leaves nothing to confirm.
        confirmButton.setEnabled(false);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong without a default gives 0 when the key is missing, which keeps the
            // button disabled.
            amount = args.getLong("AMOUNT");
        }

        ((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(amount));
        ((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());

        if (amount > 0) {
            confirmButton.setEnabled(true);
        }

        return view;
    }

}
