/*
 * Lets the user enter a bearer check amount and passes it to IssueBearerCheckConfirmFragment. The
 * available amount is read from the card on each resume, after the session resumes, and onPause
 * stops the session. The next action puts the entered value into a Bundle under AMOUNT, the key
 * the confirm screen reads.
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

public class IssueBearerCheckFragment extends BaseFragment {
    private AmountEnterView amountView;

    @Override
    public void onPause() {
        super.onPause();
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_issue_bearer_check, container, false);
        checkManager.mobileCard.emulationManager.setReadOnly(true);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

        amountView = layout.findViewById(R.id.amountEnterView);
        // The amount is taken when the action fires, not when it is set up.
        amountView.setNextAction(true, v -> {
            Bundle args = new Bundle();
            args.putLong("AMOUNT", amountView.getAmount());
            Screen screen = new Screen(IssueBearerCheckConfirmFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopSession in onPause.
        checkManager.resumeSession();

        try {
            amountView.setAvailableAmount(checkManager.mobileCard.readAmount(),
                    activity.getCoinName());
        } catch (Throwable e) {
            amountView.setAvailableAmount(0,
                    activity.getCoinName());
        }
    }
}
