/*
 * Amount entry for issuing checks. The next action passes the entered amount as the "AMOUNT" long
 * argument to IssueCheckConfirmFragment.
 */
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

public class IssueCheckFragment extends BaseFragment {
    private AmountEnterView amountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_check, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        amountView = view.findViewById(R.id.amountEnterView);
        amountView.setNextAction(true, v -> {
            Bundle args = new Bundle();
            // The key must match the one IssueCheckConfirmFragment reads, or the confirm screen
            // shows and requests 0.
            args.putLong("AMOUNT", amountView.getAmount());
            Screen screen = new Screen(IssueCheckConfirmFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });
        return view;
    }
}
