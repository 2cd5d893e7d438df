/*
 * Drives ActivityMain under Robolectric to check the app's outer shell: the first sync and its
 * offline choice, the sync-error banner, bottom-bar tabs and back handling, how server error codes
 * differ from network failures, the about and licence screens, the notifications setting and the
 * periodic balance poll. serverDown points DigrassClient at a closed loopback port through a
 * JVM-wide system property, and launchOffline builds the activity only after that. Tests then call
 * the inherited server() before the step that must reach the server. The activity, controller and
 * server fields come from ScreenTest and are shared by every helper here.
 */
package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.ledger.LedgerClient;
import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;
import team.sls.digrass.about.AboutFragment;
import team.sls.digrass.about.LicenseFragment;
import team.sls.digrass.backup.SettingsFragment;
import team.sls.digrass.wallet3.WalletListFragment;

/** Issue 5: the shell of the app (start, sync, offline banner, bottom bar, error handler, about, settings, polling). */
public class ShellJobsTest extends ScreenTest {
    /** Points the app at a loopback port nobody listens on: the server is down for this test only. */
    private static void serverDown() throws Exception {
        // Port 0 lets the OS pick a free port, and try-with-resources closes the socket when the
        // block ends, so the recorded port is left with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(DigrassClient.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Starts the app with the server down and waits for the retry/skip choice. */
    private void launchOffline() throws Exception {
        serverDown();
        // setup() takes the activity through create, start and resume, and the first sync starts
        // from there, so the property must already be set.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        waitUntil("the sync error", () -> view(R.id.syncErrorLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * textSyncError is the thin banner over the app, not the full-screen syncErrorLayout that
     * launchOffline waits for.
     */
    private boolean bannerShown() {
        return view(R.id.textSyncError).getVisibility() == View.VISIBLE;
    }

    @Test
    public void initialSyncWithServerDownOffersARetryThatOpensTheWalletList() throws Exception {
        launchOffline();
        assertTrue(current() instanceof SyncFragment);
        assertTrue(bannerShown());
        // The server is brought back only now, so the sync is still offline until the retry below.
        server();
        click(R.id.buttonSync);
        waitForScreen(WalletListFragment.class);
        assertFalse(bannerShown());
        // The coin name and the server port are asserted as values that only the successful retry
        // stores.
        assertEquals("DGR", activity.getCoinName());
        assertTrue(activity.app.prefStorage.getVrServerPort() > 0);
    }

    @Test
    public void skippedSyncLeavesAUsableAppAndTheBannerSyncsAgain() throws Exception {
        launchOffline();
        click(R.id.buttonNoSync);
        waitForScreen(WalletListFragment.class);
        assertTrue(bannerShown());
        server();
        // Seven digits from nanoTime, zero-padded, after the prefix: a nanoTime ending in 0001234
        // gives "79200001234", so each run registers a new phone.
        registerWallet("Skip Per", String.format("7920%07d", System.nanoTime() % 10000000));
        activity.onBackPressed();
        waitForScreen(WalletListFragment.class);
        // Tapping the banner opens SyncOfflineDialogFragment, whose buttonSync triggers a new
        // sync.
        click(R.id.textSyncError);
        waitForScreen(SyncOfflineDialogFragment.class);
        click(R.id.buttonSync);
        waitUntil("the banner to go", () -> !bannerShown());
        assertEquals("DGR", activity.getCoinName());
        click(R.id.buttonNoSync);
        waitForScreen(WalletListFragment.class);
        // 10.00 is the balance of the wallet registered above, shown once the dialog is closed.
        waitForText("10.00");
    }

    @Test
    public void bottomBarSwitchesTabsBackReturnsAndASecondBackWithinTwoSecondsExits() {
        launch();
        clickText("Settings");
        waitForScreen(SettingsFragment.class);
        clickText("About");
        waitForScreen(AboutFragment.class);
        click(R.id.licenseZxing);
        waitForScreen(LicenseFragment.class);
        assertEquals(View.GONE, view(R.id.bottomNavigationBar).getVisibility());
        activity.onBackPressed();
        waitForScreen(AboutFragment.class);
        clickText("Wallets");
        waitForScreen(WalletListFragment.class);
        // The first back on the wallet list only shows the tapToExit toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tapToExit), lastToast());
        // Letting 2.1 seconds pass puts the next back outside the two-second window, so it counts
        // as a first back again and must not finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This back comes within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorCodesShowTheirMessageAndNetworkFailuresTheBanner() throws Exception {
        launch();
        // The 7930 prefix keeps these phones apart from those of the other tests in this class.
        String phone = String.format("7930%07d", System.nanoTime() % 10000000);
        enterNameAndPhoneToCode("Otp Wrong", phone);
        // The server rejects this code with an error code, which the app shows as its wrongOtp
        // dialog, not as the banner.
        typeOtp("0000");
        waitForText(activity.getString(R.string.wrongOtp));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        assertFalse(bannerShown());
        activity.onBackPressed();
        // The server goes down while the phone screen is open, so the next request fails at the
        // network level.
        serverDown();
        type(R.id.editTextPhoneNumber, phone);
        click(R.id.buttonNext);
        waitUntil("the banner", this::bannerShown);
        // Passes if the latest dialog is still the one dismissed above, or if a newer one is not
        // showing: a network failure must not open a message dialog.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutOpensTheLicenceWhoseLinkOpensAViewIntent() {
        launch();
        clickText("About");
        waitForScreen(AboutFragment.class);
        click(R.id.licenseZxing);
        waitForScreen(LicenseFragment.class);
        assertTrue(((TextView) view(R.id.licenseText)).getText().toString().contains("Apache License"));
        TextView title = (TextView) view(R.id.licenseTitle);
        Spanned text = (Spanned) title.getText();
        // The title's first ClickableSpan is the link; clicking it makes the fragment start an
        // activity, which Robolectric records.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(title);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith("https://"));
    }

    @Test
    public void settingsNotificationSwitchIsStoredAndReadBack() {
        launch();
        clickText("Settings");
        CheckBox notifications = (CheckBox) view(R.id.checkboxShowNotifications);
        // The setting starts checked on a new install.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Leaving the tab and coming back rebuilds the settings screen, so the checkbox below
        // reflects the stored value, which is also read from prefStorage directly.
        clickText("Wallets");
        waitForScreen(WalletListFragment.class);
        clickText("Settings");
        assertFalse(((CheckBox) view(R.id.checkboxShowNotifications)).isChecked());
        assertFalse(activity.app.prefStorage.isShowNotifications());
    }

    @Test
    public void periodicSyncShowsAChangedBalanceAndNotifies() {
        launch();
        String phone = String.format("7940%07d", System.nanoTime() % 10000000);
        LedgerClient wallet = registerWallet("Poll Ing", phone);
        activity.onBackPressed();
        waitForScreen(WalletListFragment.class);
        waitForText("10.00");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications from registration and the first sync are cleared, so the single
        // notification expected below comes from the poll.
        notifications.cancelAll();
        // Someone buys coins for this wallet at the exchange: its balance changes on the server only.
        server.cardPaymentsPay = true;
        try {
            // Buying 250 adds 2.50 to the grant of 10.00, giving 12.50 on screen and 1250 as
            // balanceToSpend.
            new DigrassClient(server.url() + "/ledger/hs/exchange").call("buyCoins", new ParamMap().setParam("User Phone", (Object) phone)
                    .setParam("Amount", 250L).setParam("Card Number", (Object) "4000000000000002"));
        } finally {
            // The flag is cleared in finally even if the call throws, so later tests see payments
            // declined again.
            server.cardPaymentsPay = false;
        }
        // The next poll comes requestTimeout after the last one's answer: let the clock run on until it shows.
        waitUntil("the new balance", () -> {
            // Each check advances the main looper by one requestTimeout, enough for the next poll
            // to be due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.app.requestTimeout));
            return visibleTexts().contains("12.50");
        });
        assertEquals(1250, activity.findBalance(wallet.address).balanceToSpend);
        // Exactly one: the cancelAll above leaves only the poll's notification, titled with the
        // wallet's name.
        waitUntil("a notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Poll Ing"));
    }
}
