/*
 * Shows a screen that waits for the card to be presented for payment and hands the work to
 * AttachCardCallback. onResume installs the callback and starts a session, and onPause removes it
 * and closes the session, so reading happens only while the screen is in front. On activation the
 * callback calls saveIssuedChecks, which converts the card's check list and stores it under the
 * current wallet, and then leaves the screen.
 */
package team.sls.digrass.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import app.card.DCheck;

public class AttachCardToPayFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and written by AttachCardCallback on deactivation, so it is valid
     * only once the view exists.
     */
    MaterialTextView hintText;

    /**
     * Every check read from the card becomes an NFC-type Check with UNKNOWN status. A failure
     * stores nothing and is shown.
     */
    final void saveIssuedChecks() {
        try {
            List<DCheck> dChecks = checkManager.mobileCard.readCheckList();
            List<Check> checks = new ArrayList<>();

            for (DCheck dCheck : dChecks) {
                checks.add(new Check(dCheck, Check.CheckStatus.UNKNOWN, Check.CheckType.NFC));
            }

            checkManager.addIssuedChecks(app.getCurrentWallet(), checks);
        } catch (Throwable e) {
            ColorSnackbar.showMessage(activity, e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached before the session closes, so the callback, which holds this fragment, is not
        // kept once the screen leaves the front.
        checkManager.mobileCard.emulationManager.setCardEmulationListener(null);
        checkManager.closeSession(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_attach_card_to_pay, container, false);
        // Among the card screens that set this mode, only this one passes false; the others pass
        // true.
        checkManager.mobileCard.emulationManager.setReadOnly(false);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(clicked -> navigator.goBack());

        hintText = layout.findViewById(R.id.textHint);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkManager.mobileCard.emulationManager.setCardEmulationListener(new AttachCardCallback(this));
        checkManager.startSession(true);
    }
}
