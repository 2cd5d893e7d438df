/*
 * Confirms an amount to cash from the phone's emulated card and runs the card exchange that turns
 * it into signed checks. The amount arrives in the "AMOUNT" argument from
 * CashFromMobileCardFragment. Pressing the button runs submitPayment, which stores the resulting
 * checks as both received and issued and then returns to TerminalFragment. Pausing stops the card
 * session and resuming restarts it.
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

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckManager;

public class CashFromMobileCardConfirmFragment extends BaseFragment {
    /**
     * Amount to cash, read from the arguments; stays 0 when none were given, and submitPayment
     * then asks the card for 0.
     */
    private long amount;

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resumeSession in onResume, so the card session runs only while this screen
        // is in front.
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_from_mobile_card_confirm, container, false);
        // Sets the emulated card read-only, as the amount entry screen also does.
        checkManager.mobileCard.emulationManager.setReadOnly(true);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

        Bundle args = getArguments();
        if (args != null) {
            amount = args.getLong("AMOUNT", 0L);
        }

        ((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(amount));
        ((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());

        ProgressButton proceedButton = view.findViewById(R.id.buttonCashMobileCard);
        // Gives the proceed button its ripple and fill colours; build() applies them.
        ShapeBuilder shapeBuilder = new ShapeBuilder(proceedButton);
        shapeBuilder.setRippleColorRes(R.color.colorRipple);
        shapeBuilder.setFillColorRes(R.color.colorPrimary);
        shapeBuilder.build();

        proceedButton.setOnClickListener(v -> {
            // An exception from any card step is shown as a snackbar with its text, and the screen
            // stays open so the user can press again.
            try {
                submitPayment();
            } catch (Throwable e) {
                ColorSnackbar.showMessage(activity, e.toString());
            }
        });
        return view;
    }

    /**
     * Card steps run in a fixed order: keys, applet select, load and verify the card certificate
     * against the terminal's certificate, mutual authentication, then read records. A failing step
     * throws to the click handler, which shows it; the terminal and checks are then not saved.
     */
    private void submitPayment() {
        KeySet keySet = checkManager.loadTerminal(app.getCurrentWallet());
        // The session talks to the emulated card's applet instead of the channel a tapped card
        // passes to onCardResponse, as IssueCheckConfirmFragment uses.
        CardSession cardSession = new CardSession(checkManager.mobileCard.getCardApplet());

        cardSession.setServiceKey(CheckManager.keyIndex, CheckManager.serviceKey);

        cardSession.setSessionKey(keySet.privateKey);
        // Selects the applet by its fixed identifier; the same value is used when issuing checks.
        cardSession.select("A000000487 F9 01");
        cardSession.loadCardCertificate();

        ValidatorCertificate validatorCertificate = new ValidatorCertificate();
        validatorCertificate.parse(keySet.certificate);
        cardSession.verifyCertificate(validatorCertificate);

        cardSession.performMutualAuthenticate();
        // Asks for signed records for this amount, stamped with the current time in milliseconds.
        List<DCheck> signedChecks = cardSession.readSignedRecords(amount, System.currentTimeMillis());

        List<Check> newChecks = new ArrayList<>();
        for (DCheck signedCheck : signedChecks) {
            Check check = new Check(signedCheck, Check.CheckStatus.UNKNOWN, Check.CheckType.NFC);
            newChecks.add(check);
        }
        // The card state is saved before the new checks are merged and saved for the account.
        checkManager.saveCardState();
        checkManager.addReceivedChecks(app.getCurrentWallet(), newChecks);
        // The same list is stored a second time as issued, so both stores hold these checks.
        checkManager.addIssuedChecks(app.getCurrentWallet(), newChecks);
        // Navigation is posted to the UI thread, matching the other card flows.
        activity.runOnUiThread(() ->
                navigator.popToClass(TerminalFragment.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the card session that onPause stopped.
        checkManager.resumeSession();
    }
}
