/*
 * Collects the top-up amount. The entry view shows the wallet balance as the available amount. Its
 * next action passes the entered value to TopUpAsnFragment under "AMOUNT".
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.Screen;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;

public class CheckCardTopUpFragment extends BaseFragment {

    private AmountEnterView amountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card_top_up, container, false);
        var toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        amountView = v.findViewById(R.id.amountEnterView);
        // The amount is read when the next action fires, not when the view is built, so it
        // reflects the final entry.
        amountView.setNextAction(true, (view) -> {
            var args = new Bundle();
            args.putLong("AMOUNT", amountView.getAmount());
            var screen = new Screen(TopUpAsnFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });
        // The balance and coin name are taken from the activity once, when the view is created.
        amountView.setAvailableAmount(activity.getWalletBalance(), activity.getCoinName());
        return v;
    }
}
