package team.sls.digrass.checks2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.Screen;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;

/**
 * Amount entry for cashing from the mobile card. On resume, the card session restarts and the
 * card's balance is shown as the available amount. The next action passes the entered amount to
 * CashFromMobileCardConfirmFragment.
 */
public class CashFromMobileCardFragment extends BaseFragment {
    private AmountEnterView amountView;

    /**
     * onPause stops the session and onResume resumes it, so the two must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_from_mobile_card, container, false);
        // The emulated card is made read-only while this view is built.
        checkManager.mobileCard.emulationManager.setReadOnly(true);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        amountView = view.findViewById(R.id.amountEnterView);
        amountView.setNextAction(true, v -> {
            Bundle args = new Bundle();
            // The key must match the one the confirm screen reads, or that screen falls back to 0.
            args.putLong("AMOUNT", amountView.getAmount());
            Screen screen = new Screen(CashFromMobileCardConfirmFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkManager.resumeSession();
        // The balance is read on every resume, so it is current after returning from the confirm
        // screen.
        try {
            amountView.setAvailableAmount(checkManager.mobileCard.readAmount(), activity.getCoinName());
        } catch (Throwable t) {
            amountView.setAvailableAmount(0L, activity.getCoinName());
        }
    }
}
