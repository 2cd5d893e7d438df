package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.security.SecureRandom;

import org.junit.Test;

import team.sls.digrass.checks.ChecksFragment;
import team.sls.digrass.checks2.TerminalFragment;
import team.sls.digrass.wallet3.WalletFragment;

/** Issue 9: cheques, terminal side. */
public class TerminalJobsTest extends ScreenTest {

    /** Clicks a view, or the inner background view the project's buttons listen on. */
    private void tap(int id) {
        View v = view(id), inner = v.findViewById(R.id.viewBackground);
        (inner != null ? inner : v).performClick();
        idle();
    }

    /** Registers a wallet under a 4-digit code and opens the cheques menu from its home screen. */
    private void openChecks() {
        launch();
        tap(team.sls.customviews.ViewIds.toolbarButtonAdditional);
        type(R.id.editTextFirstName, "Terry");
        type(R.id.editTextSurname, "Minal");
        tap(R.id.buttonNext);
        type(R.id.editTextPhoneNumber, String.valueOf(1000 + new SecureRandom().nextInt(9000)));
        tap(R.id.buttonNext);
        waitForScreen(WalletFragment.class);
        tap(R.id.buttonChecks);
        waitForScreen(ChecksFragment.class);
    }

    private void openTerminal() {
        openChecks();
        tap(R.id.buttonTerminal);
        waitForScreen(TerminalFragment.class);
    }

    @Test
    public void prepareTerminal() {
        openTerminal();
    }
}
