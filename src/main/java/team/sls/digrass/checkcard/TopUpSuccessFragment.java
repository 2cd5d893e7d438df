/*
 * Shows the topped-up amount from the "AMOUNT" argument, together with the wallet coin name. The
 * OK button calls goBack. While the screen is resumed, its back guard sends the user to
 * CheckCardFragment.
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.TextButton;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class TopUpSuccessFragment extends BaseFragment {
    @Override
    public void onPause() {
        super.onPause();
        // Drops the back guard set in onResume.
        navigator.clearGuard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card_top_up_success, container, false);
        var okButton = (TextButton) v.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(view -> navigator.goBack());

        var amountView = (MaterialTextView) v.findViewById(R.id.textAmount);
        var args = getArguments();
        if (args != null) {
            // Without arguments the amount view keeps its layout text, and a missing key formats
            // 0.
            amountView.setText(PriceUtils.formatAmount(args.getLong("AMOUNT", 0L)));
        }
        var coinView = (MaterialTextView) v.findViewById(R.id.textCoin);
        coinView.setText(activity.getCoinName());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Going back returns to the card menu
        navigator.setGuard(screen -> {
            // Pops past the confirm and asn steps to the card menu.
            navigator.popToClass(CheckCardFragment.class);
            return true;
        });
    }
}
