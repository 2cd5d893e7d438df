/*
 * Waits for a card and issues checks for the amount chosen on IssueCheckFragment. Each
 * onCardResponse wraps the channel in a CardSession, swaps the title for a progress bar and runs
 * issueChecks. Success stores the checks as received and opens IssueCheckSuccessFragment, while a
 * failure or onCardError brings the title back. The shared checkManager.checksIssued flag is
 * cleared when the view is built, and after one success it makes later card responses return at
 * once.
 */
package team.sls.digrass.checks2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import app.card.CardSession;
import app.card.DCheck;
import app.card.ValidatorCertificate;
import app.navigation.Screen;
import app.ixbevio.CardChannel;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckManager;

public class IssueCheckConfirmFragment extends BaseFragment {
    /**
     * Amount from the "AMOUNT" argument; 0 when no arguments were passed.
     */
    private long amount;
    /**
     * The title and progress bar are always toggled as a pair: the title while waiting, the
     * progress bar while a card is being read.
     */
    private View titleView;
    private View progressBar;

    /**
     * Same card order as cashing: keys, applet select, certificate load and check, mutual
     * authentication, read. Any failure throws to onCardResponse.
     */
    private void issueChecks(CardSession cardSession) {
        KeySet terminalKeySet = checkManager.loadTerminal(app.getCurrentWallet());

        cardSession.setServiceKey(CheckManager.keyIndex, CheckManager.serviceKey);
        cardSession.setSessionKey(terminalKeySet.privateKey);
        cardSession.select("A000000487 F9 01");
        cardSession.loadCardCertificate();

        ValidatorCertificate validatorCertificate = new ValidatorCertificate();
        validatorCertificate.parse(terminalKeySet.certificate);
        cardSession.verifyCertificate(validatorCertificate);

        cardSession.performMutualAuthenticate();
        List<DCheck> signedChecks = cardSession.readSignedRecords(amount, System.currentTimeMillis());

        List<Check> newChecks = new ArrayList<>();
        for (DCheck signedCheck : signedChecks) {
            Check check = new Check(signedCheck, Check.CheckStatus.UNKNOWN, Check.CheckType.NFC);
            newChecks.add(check);
        }
        // The flag is raised only when records came back. An empty read fails to onCardResponse,
        // so the next card can try again.
        if (!signedChecks.isEmpty()) {
            checkManager.checksIssued = true;
        } else {
            throw new IllegalStateException("The card gave no checks");
        }
        // Only received checks are stored here, while cashing from the mobile card also stores
        // them as issued.
        checkManager.addReceivedChecks(app.getCurrentWallet(), newChecks);

        // The success screen gets the same amount under the same key so it can display it.
        activity.runOnUiThread(() -> {
            Bundle args = new Bundle();
            args.putLong("AMOUNT", amount);
            Screen screen = new Screen(IssueCheckSuccessFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_check_confirm, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

        titleView = view.findViewById(R.id.textTitle);
        progressBar = view.findViewById(R.id.progressBar);

        Bundle args = getArguments();
        if (args != null) {
            amount = args.getLong("AMOUNT", 0L);
        }

        ((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(amount));
        ((MaterialTextView) view.findViewById(R.id.textCoinName)).setText(activity.getCoinName());
        // Cleared each time the view is built, so a new visit can issue again after an earlier
        // success.
        checkManager.checksIssued = false;
        return view;
    }

    @Override
    public void onCardResponse(CardChannel channel) {
        // Once checks have been issued, further cards presented to this screen are ignored.
        if (checkManager.checksIssued) {
            return;
        }
        CardSession cardSession = new CardSession(channel);
        // View changes go through runOnUiThread; the card exchange then runs on the calling
        // thread.
        activity.runOnUiThread(() -> {
            titleView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        });
        try {
            issueChecks(cardSession);
        }
        catch (Throwable t) {
            activity.runOnUiThread(() -> {
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onCardError(Throwable e) {
        // A card error restores the waiting view in the same way as a failed issue.
        activity.runOnUiThread(() -> {
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        });
    }
}
