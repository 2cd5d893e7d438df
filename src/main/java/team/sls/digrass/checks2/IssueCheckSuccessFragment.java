/*
 * Success screen after checks are issued from a card, showing the amount and the coin name. While
 * it is resumed, a navigator guard is installed that pops to TerminalFragment. Pausing removes the
 * guard so it cannot act on other screens.
 */
package team.sls.digrass.checks2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.TextButton;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class IssueCheckSuccessFragment extends BaseFragment {
    @Override
    public void onPause() {
        super.onPause();
        // Clears the guard set in onResume; the two calls must stay paired.
        navigator.clearGuard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_check_success, container, false);

        ((TextButton) view.findViewById(R.id.buttonOk)).setOnClickListener(v -> navigator.goBack());
        TextView amountView = view.findViewById(R.id.textAmount);
        Bundle args = getArguments();
        // Without arguments, the amount text keeps whatever the layout gives it.
        if (args != null) {
            amountView.setText(PriceUtils.formatAmount(args.getLong("AMOUNT", 0L)));
        }
        ((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());

        return view;
    }

    /**
     * Guard is set in onResume and cleared in onPause; while set, it pops to TerminalFragment and
     * returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        navigator.setGuard(fragmentClass -> {
            navigator.popToClass(TerminalFragment.class);
            return true;
        });
    }
}
