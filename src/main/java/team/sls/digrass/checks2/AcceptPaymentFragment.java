package team.sls.digrass.checks2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;

/**
 * Menu of the three ways to take a payment; each button only opens another screen or the bearer
 * scanner, so back from any of them lands here.
 */
public class AcceptPaymentFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accept_payment, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((Toolbar) toolbar).setNavigationButtonClickListener(v -> navigator.goBack());
        ((DigrassButton) view.findViewById(R.id.buttonAttachCheckCard)).setOnClickListener(v -> navigator.addScreen(IssueCheckFragment.class));
        ((DigrassButton) view.findViewById(R.id.buttonBearerCheck)).setOnClickListener(v -> checkManager.openBearerScanner());
        ((DigrassButton) view.findViewById(R.id.buttonCashFromMobileCard)).setOnClickListener(v -> navigator.addScreen(CashFromMobileCardFragment.class));
        return view;
    }
}
