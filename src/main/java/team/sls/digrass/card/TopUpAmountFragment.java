/*
 * Collects a top-up amount and passes it under AMOUNT to TopUpConfirmFragment. Unlike the other
 * card screens, it neither touches the session nor sets read-only mode.
 */
package team.sls.digrass.card;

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
        View layout = inflater.inflate(R.layout.fragment_top_up_mobile_card_amount, container, false);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(clicked -> navigator.goBack());
        amountView = layout.findViewById(R.id.amountEnterView);
        amountView.setNextAction(true,
                clicked -> {
                    Bundle args = new Bundle();
                    // Taken when the action fires, so the value sent is the one entered at that
                    // moment.
                    args.putLong("AMOUNT", amountView.getAmount());
                    Screen screen = new Screen(TopUpConfirmFragment.class);
                    screen.withArgs(args);
                    navigator.addScreen(screen);
                });
        // The available amount here comes from the activity, not from the card as on the bearer
        // check screen.
        amountView.setAvailableAmount(activity.getWalletBalance(), activity.getCoinName());

        return layout;
    }
}
