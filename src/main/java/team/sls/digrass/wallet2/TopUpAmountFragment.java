/*
 * Lets the user enter an amount to move into the EMV wallet and hands it to TopUpConfirmFragment
 * as the "AMOUNT" long argument. Unlike the cash-out screen, the available amount comes from the
 * activity's wallet balance and is set once, when the view is built.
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

public class TopUpAmountFragment extends BaseFragment {

    private AmountEnterView amountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_top_up_emv_wallet_amount, container, false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view12 -> navigator.goBack()
        );

        amountView = view.findViewById(R.id.amountEnterView);
        // The amount is read at tap time, so edits made before tapping are carried over.
        amountView.setNextAction(true, view1 -> {
            Bundle args = new Bundle();
            args.putLong("AMOUNT", amountView.getAmount());

            Screen nextScreen = new Screen(TopUpConfirmFragment.class);
            nextScreen.withArgs(args);
            navigator.addScreen(nextScreen);
        });
        amountView.setAvailableAmount(activity.getWalletBalance(), activity.getCoinName());

        return view;
    }

}
