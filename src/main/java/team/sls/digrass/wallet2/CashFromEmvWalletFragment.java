/*
 * Lets the user enter an amount to cash out of the EMV wallet and hands it to
 * CashFromEmvWalletConfirmFragment as the "AMOUNT" long argument. The available amount is read
 * again from the presenter's balance on every resume.
 */
package team.sls.digrass.wallet2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.Screen;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;

public class CashFromEmvWalletFragment extends BaseFragment {

    private AmountEnterView amountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cash_from_emv_wallet, container, false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view12 -> navigator.goBack()
        );

        {
            amountView = view.findViewById(R.id.amountEnterView);

            // The bundle is built at tap time, so the confirmation screen gets whatever amount is
            // entered at that moment.
            amountView.setNextAction(true, v -> {
                Bundle args = new Bundle();
                args.putLong("AMOUNT", amountView.getAmount());

                Screen nextScreen = new Screen(CashFromEmvWalletConfirmFragment.class);
                nextScreen.withArgs(args);
                navigator.addScreen(nextScreen);
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If reading the balance throws, the view shows 0 as available. This includes getBalance
        // returning null after a failed refresh.
        try {
            amountView.setAvailableAmount(walletPresenter.getBalance().balanceToSpend, activity.getCoinName());
        } catch (Throwable th) {
            amountView.setAvailableAmount(0, activity.getCoinName());
        }
    }

}
