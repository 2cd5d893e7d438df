/*
 * Confirms a bearer check amount passed from IssueBearerCheckFragment and issues the checks when
 * the button is pressed. The amount arrives in the arguments under AMOUNT, and the issue button
 * stays disabled unless it is above zero, so a zero or missing argument cannot issue anything.
 * issueBearerCheck asks the secure channel applet for entries, saves the card state and stores the
 * results as checks for the current wallet. It then hands the same list to the result screen. The
 * session resumes in onResume and stops in onPause.
 */
package team.sls.digrass.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import platform.core.ItemList;

import app.card.DCheck;
import app.card.SecureChannel;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;

public class IssueBearerCheckConfirmFragment extends BaseFragment {
    /**
     * Zero until onCreateView reads the arguments, and it stays zero when there are none.
     */
    private long amount;

    private void issueBearerCheck() {
        // Issue checks for the amount through the applet instance with this AID
        SecureChannel secureChannel = (SecureChannel) checkManager.mobileCard.getCardApplet()
                .findInstanceByAid(SecureChannel.INSTANCE_AID);
        ItemList<DCheck> checkResultList = secureChannel.fetchEntries(amount,
                System.currentTimeMillis());
        // The card state is saved only after fetchEntries returns, so an exception there leaves
        // it untouched.
        checkManager.saveCardState();
        List<Check> checks = new ArrayList<>();

        // Each entry becomes an UNKNOWN-status check of QR type here, where the attach flow uses
        // NFC.
        for (DCheck dCheck : checkResultList) {
            checks.add(new Check(dCheck, Check.CheckStatus.UNKNOWN, Check.CheckType.QR));
        }

        checkManager.addIssuedChecks(app.getCurrentWallet(), checks);

        // The handover and the screen change run on the UI thread, after the checks are already
        // stored.
        activity.runOnUiThread(() -> {
            // The result screen reads the bearer checks from checkManager when building its view, so
            // they are set before it opens.
            checkManager.setBearerChecks(checkResultList);
            navigator.addScreen(IssueBearerCheckResultFragment.class);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_issue_bearer_check_confirm, container, false);
        checkManager.mobileCard.emulationManager.setReadOnly(true);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(clicked -> navigator.goBack());

        Bundle args = getArguments();
        if (args != null) {
            amount = args.getLong("AMOUNT", 0);
        }

        MaterialTextView amountText = layout.findViewById(R.id.textAmount);
        amountText.setText(PriceUtils.formatAmount(amount));
        MaterialTextView coinNameText = layout.findViewById(R.id.textCoin);
        coinNameText.setText(activity.getCoinName());

        ProgressButton issueButton = layout.findViewById(R.id.buttonIssue);
        issueButton.setOnClickListener(clicked -> issueBearerCheck());
        // Disabled by default; the check below enables it only for a positive amount, so 0 or a
        // negative value leaves it off.
        issueButton.setEnabled(false);

        if (amount > 0) {
            issueButton.setEnabled(true);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkManager.resumeSession();
    }
}
