/*
 * Shows the amount chosen on the cash-out amount screen and, on confirm, asks the wallet presenter
 * to withdraw it from the EMV wallet. The amount arrives as the "AMOUNT" long argument. While the
 * request runs, the button is disabled and shows loading until CashConfirmCallback either restores
 * it or pops back to EmvWalletFragment. While this screen is resumed, a navigation guard sends
 * back navigation to EmvWalletFragment instead of the previous amount screen.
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
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class CashFromEmvWalletConfirmFragment extends BaseFragment {

    /**
     * Stays 0 when there are no arguments or no "AMOUNT" key, and is passed to withdrawFromEmv as
     * it stands.
     */
    private long amount;

    /**
     * Package-private so CashConfirmCallback can reset it after a failed request.
     */
    ProgressButton confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cash_from_emv_wallet_confirm, container, false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view1 -> navigator.goBack()
        );

        Bundle args = getArguments();
        if (args != null) {
            // The explicit default means a missing key gives 0.
            amount = args.getLong("AMOUNT", 0l);
        }

        ((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(amount));
        ((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());

        confirmButton = view.findViewById(R.id.buttonCashFromEmvWallet);
        ShapeBuilder builder = new ShapeBuilder(confirmButton);
        builder.setRippleColorRes(R.color.colorRipple);
        builder.setFillColorRes(R.color.colorPrimary);
        builder.build();

        confirmButton.setOnClickListener(v -> {
            requestCashOut();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While this guard is set, every back navigation is redirected to EmvWalletFragment,
        // whatever the current class.
        navigator.setGuard(currentClass -> {
            navigator.popToClass(EmvWalletFragment.class);
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the guard set in onResume, so it does not outlive this screen.
        navigator.clearGuard();
    }

    private void requestCashOut() {
        // Stays disabled until CashConfirmCallback reports; only its onError enables it again,
        // since success leaves this screen.
        confirmButton.setEnabled(false);
        confirmButton.setLoading(true);
        walletPresenter.withdrawFromEmv(amount, new CashConfirmCallback(this));
    }

}
