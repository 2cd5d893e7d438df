/*
 * Card menu screen. Its toolbar goes back, and its two buttons push either the card-reading screen
 * or the first top-up step onto the navigator. The later top-up screens use their back guards to
 * pop straight back to this class.
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;

public class CheckCardFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card, container, false);
        var toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        var buttonRead = (DigrassButton) v.findViewById(R.id.buttonRead);
        // Each button pushes a new screen by class, with no arguments.
        buttonRead.setOnClickListener(view -> navigator.addScreen(CheckCardReadFragment.class));
        var buttonTopUp = (DigrassButton) v.findViewById(R.id.buttonTopUp);
        buttonTopUp.setOnClickListener(view -> navigator.addScreen(CheckCardTopUpFragment.class));

        return v;
    }
}
