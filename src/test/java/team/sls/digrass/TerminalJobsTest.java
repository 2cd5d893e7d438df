/*
 * Exercises cheques from the terminal side: taking cheques from a cheque card tapped through
 * NfcPeer, refusing a card personalised under another issuer key, scanning bearer cheques' QR
 * through FrameSource, cheque details with sharing and deletion, cashing, and reading and topping
 * up a cheque card. Cards are in-process CardApplet instances with a SecureChannel package,
 * personalised and loaded by the server's chequeIssuer, whose public key trustTheIssuer copies
 * into the static CheckManager.serviceKey before each test. The helpers chain screens: openChecks,
 * then openTerminal, then askForCheques, takeCheques or scan, each ending on a screen the next
 * step waits for. Card values are in hundredths, so a cheque book of 500 shows as 5.00.
 */
package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.card.CardSession;
import app.card.DCheck;
import app.card.SecureChannel;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import card.applet.CardApplet;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;
import stub.camera.FrameSource;
import stub.nfc.NfcPeer;
import stub.server.ChequeCardIssuer;
import team.sls.customviews.ViewIds;
import team.sls.digrass.checkcard.CheckCardFragment;
import team.sls.digrass.checkcard.CheckCardReadFragment;
import team.sls.digrass.checkcard.CheckCardTopUpFragment;
import team.sls.digrass.checkcard.TopUpAsnFragment;
import team.sls.digrass.checkcard.TopUpConfirmFragment;
import team.sls.digrass.checkcard.TopUpSuccessFragment;
import team.sls.digrass.checks.CheckDetailsFragment;
import team.sls.digrass.checks.CheckManager;
import team.sls.digrass.checks.CheckQrCodes;
import team.sls.digrass.checks.ChecksFragment;
import team.sls.digrass.checks2.AcceptPaymentFragment;
import team.sls.digrass.checks2.BearerQrScanFragment;
import team.sls.digrass.checks2.IssueCheckConfirmFragment;
import team.sls.digrass.checks2.IssueCheckFragment;
import team.sls.digrass.checks2.IssueCheckSuccessFragment;
import team.sls.digrass.checks2.TerminalFragment;
import team.sls.digrass.wallet3.WalletFragment;

/**
 * Issue 9: cheques, terminal side, against stand-in cheque cards (second in-process CardApplets) tapped through the
 * app's own NFC reader path, and bearer cheques shown to the camera stand-in.
 */
@Config(shadows = {NfcPeer.class, FrameSource.class, FrameSource.Jpeg.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalJobsTest extends ScreenTest {
    // Static and shared by all tests of the class; its value ends each registered phone, so phones
    // stay distinct even when the nanoTime digits repeat.
    private static final AtomicInteger phones = new AtomicInteger();

    @Before
    public void trustTheIssuer() {
        // JUnit runs ScreenTest's @Before methods before this one, so server is already available
        // here; the key is copied into static state that every test reads.
        CheckManager.serviceKey.copyFrom(server.chequeIssuer.issuerKey.getPublicKey());
    }

    /** A cheque card (a second in-process CardApplet) personalised by issuer, holding a cheque book of value (none for 0). */
    private static CardApplet chequeCard(ChequeCardIssuer issuer, long value) {
        CardApplet card = new CardApplet();
        card.addPackage(new SecureChannel(card));
        issuer.personalize(card);
        // With 0 the card is personalised but holds no cheque book, which is what topUpChequeCard
        // needs.
        if (value > 0) issuer.loadCheckBook(card, value);
        return card;
    }

    /** A new wallet, once its first sync is done, opens the cheques menu. */
    private void openChecks() {
        // NFC is switched on before launch(), so it is already on when the activity is created.
        NfcPeer.enableNfc();
        launch();
        // Four prefix digits, six from nanoTime and the counter: nanoTime ending in 123456 with
        // counter 1 gives "79111234561"; from counter 10 the phone grows by a digit.
        registerWallet("Terry Minal", String.format("7911%06d%d", System.nanoTime() % 1000000, phones.incrementAndGet()));
        // The click below waits until both the progress view and the pull-to-refresh indicator are
        // idle after the first sync.
        waitUntil("the wallet's first sync", () -> view(R.id.progressView).getVisibility() != View.VISIBLE
                && !((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        click(R.id.buttonChecks);
        waitForScreen(ChecksFragment.class);
    }

    private void openTerminal() {
        openChecks();
        click(R.id.buttonTerminal);
        waitForScreen(TerminalFragment.class);
    }

    /** Terminal -> accept payment -> attach a cheque card for amount; returns on the confirm screen. */
    private void askForCheques(String amount) {
        click(R.id.buttonAcceptPayment);
        waitForScreen(AcceptPaymentFragment.class);
        click(R.id.buttonAttachCheckCard);
        waitForScreen(IssueCheckFragment.class);
        type(R.id.editTextAmount, amount);
        click(R.id.buttonNext);
        waitForScreen(IssueCheckConfirmFragment.class);
    }

    /** Takes cheques for amount from card and comes back to the terminal list. */
    private void takeCheques(CardApplet card, String amount) {
        askForCheques(amount);
        NfcPeer.tap(activity, card);
        waitForScreen(IssueCheckSuccessFragment.class);
        // The success screen shows the amount that was taken.
        waitForText(amount);
        click(R.id.buttonOk);
        waitForScreen(TerminalFragment.class);
    }

    /** Bearer cheques for amount that card issues on itself (as a phone's mobile cheque card does for its QR). */
    private static List<DCheck> bearerCheques(CardApplet card, long amount) {
        // The card's SecureChannel instance, found by its AID, issues cheques for amount stamped
        // with the current time, drawing on its cheque books.
        return ((SecureChannel) card.findInstanceByAid(SecureChannel.INSTANCE_AID)).fetchEntries(amount, System.currentTimeMillis());
    }

    /** Terminal -> accept payment -> bearer cheque: the user allows the camera, which then sees the cheques' QR. */
    private void scan(List<DCheck> cheques) {
        click(R.id.buttonAcceptPayment);
        waitForScreen(AcceptPaymentFragment.class);
        click(R.id.buttonBearerCheck);
        // The click requests the camera; the grant is recorded on the application and then
        // delivered to the activity as the system would deliver it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitForScreen(BearerQrScanFragment.class);
        // A camera delivers frames until one decodes and the screen moves on.
        android.graphics.Bitmap qr = CheckQrCodes.encodeChecks(cheques);
        // At most 20 frames; the loop stops as soon as a frame is decoded and the scanner screen
        // is left.
        for (int frame = 0; frame < 20 && current() instanceof BearerQrScanFragment; frame++) FrameSource.show(activity, qr);
        waitForScreen(TerminalFragment.class);
    }

    private int listed() {
        // Counts the adapter's items, not the row views currently laid out.
        return ((RecyclerView) view(R.id.recyclerChecks)).getAdapter().getItemCount();
    }

    @Test
    public void prepareTerminal() {
        openTerminal();
        // Navigation back leaves the terminal for the cheques menu.
        click(ViewIds.toolbarButtonNavigation);
        waitForScreen(ChecksFragment.class);
        click(R.id.buttonTerminal);
        // The key set is stored now: the terminal opens at once, without preparing again.
        assertTrue(current() instanceof TerminalFragment);
    }

    @Test
    public void takeChequeCardOverNfc() {
        openTerminal();
        takeCheques(chequeCard(server.chequeIssuer, 500), "1.20");
        waitForText(activity.getString(R.string.checkNotCashed));
        assertEquals(1, listed());
        assertTrue(visibleTexts().contains("1.20"));
    }

    @Test
    public void refusesCardWithForeignCertificate() {
        openTerminal();
        // Counts the commands the app sends to the card, to tell a refusal after talking to the
        // card from a tap that was never handled.
        AtomicInteger commands = new AtomicInteger();
        CardApplet forged = new CardApplet() {
            @Override
            public ApduResponse transmit(ApduCommand c) {
                commands.incrementAndGet();
                return super.transmit(c);
            }
        };
        forged.addPackage(new SecureChannel(forged));
        // Same key index as the app expects but a freshly generated key pair, so only the signing
        // key differs from the trusted issuer.
        ChequeCardIssuer other = new ChequeCardIssuer(new SignatureVerifier(new SigningAlgorithm()).generateKeys(), CheckManager.keyIndex);
        other.personalize(forged);
        other.loadCheckBook(forged, 500);
        askForCheques("0.50");
        // Reset after personalisation and loading, so only commands from the app's tap are
        // counted.
        commands.set(0);
        NfcPeer.tap(activity, forged);
        // Done once at least one command reached the card and the progress bar is no longer
        // visible.
        waitUntil("the card to be refused", () -> commands.get() > 0 && view(R.id.progressBar).getVisibility() != View.VISIBLE);
        // The refused card leaves the app on the confirm screen, with textTitle visible.
        assertTrue(current() instanceof IssueCheckConfirmFragment);
        assertEquals(View.VISIBLE, view(R.id.textTitle).getVisibility());
        // Three navigation-backs lead from the confirm screen to the terminal list.
        for (int i = 0; i < 3; i++) click(ViewIds.toolbarButtonNavigation);
        waitForScreen(TerminalFragment.class);
        // The refused card must leave no cheque in the terminal's list.
        assertEquals(0, listed());
    }

    @Test
    public void scanBearerQrCheques() {
        openTerminal();
        CardApplet card = chequeCard(server.chequeIssuer, 150);
        // A second cheque book of 100 on the same card, beside the first of 150.
        server.chequeIssuer.loadCheckBook(card, 100);
        // 200 is more than either book holds alone: 1.50 from the first and 0.50 from the second.
        scan(bearerCheques(card, 200));
        // One cheque per cheque book: 1.50 and 0.50, not cashed yet.
        waitUntil("both cheques", () -> visibleTexts().stream().filter(activity.getString(R.string.checkNotCashed)::equals).count() == 2);
        assertTrue(visibleTexts().containsAll(List.of("1.50", "0.50")));
        click(R.id.buttonCashChecks);
        waitForText(activity.getString(R.string.checkCashingProcessing));
        // Two navigation-backs: terminal to cheques menu, then cheques menu to wallet.
        click(ViewIds.toolbarButtonNavigation);
        click(ViewIds.toolbarButtonNavigation);
        waitForScreen(WalletFragment.class);
        // 10.00 granted plus 1.50 and 0.50 cashed gives 12.00.
        waitForText("12.00");
    }

    @Test
    public void chequeDetailsShareAndDelete() {
        openTerminal();
        // One cheque of 125, shown as 1.25, from a book of 500.
        scan(bearerCheques(chequeCard(server.chequeIssuer, 500), 125));
        ((RecyclerView) view(R.id.recyclerChecks)).getChildAt(0).performClick();
        waitForScreen(CheckDetailsFragment.class);
        waitForText(activity.getString(R.string.checkNotCashed));
        assertTrue(visibleTexts().containsAll(List.of("1.25", activity.getString(R.string.bearerCheck))));
        click(R.id.buttonShareQr);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        // The first streamed item is a content Uri under the app's provider authority.
        Uri png = shared.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("team.sls.digrass.provider", png.getAuthority());
        // The toolbar's additional button opens deletion; button1 is the dialog's positive button.
        click(ViewIds.toolbarButtonAdditional);
        click(android.R.id.button1);
        waitForScreen(TerminalFragment.class);
        assertEquals(0, listed());
    }

    @Test
    public void cashAndDeleteOnTerminalList() {
        openTerminal();
        CardApplet card = chequeCard(server.chequeIssuer, 500);
        // The card keeps 4.00 after this and provides the 0.50 below.
        takeCheques(card, "1.00");
        waitForText(activity.getString(R.string.checkNotCashed));
        click(R.id.buttonCashChecks);
        waitForText(activity.getString(R.string.checkCashingProcessing));
        // Back on the list after the next cheque, the statuses come fresh from the service.
        takeCheques(card, "0.50");
        waitUntil("the first cheque cashed", () -> visibleTexts().contains(activity.getString(R.string.checkCashed)));
        assertEquals(2, listed());
        click(ViewIds.toolbarButtonAdditional);
        // Deleting issued cheques removes the cashed 1.00 one and keeps the 0.50 one, as the
        // checks below require.
        click(R.id.buttonDeleteIssuedChecks);
        click(android.R.id.button1);
        assertEquals(1, listed());
        assertTrue(visibleTexts().contains("0.50"));
        click(ViewIds.toolbarButtonAdditional);
        // With the list empty, the terminal returns to the cheques menu.
        click(R.id.buttonDeleteAll);
        click(android.R.id.button1);
        waitForScreen(ChecksFragment.class);
        click(ViewIds.toolbarButtonNavigation);
        waitForScreen(WalletFragment.class);
        // The cashed cheque went to the terminal's wallet: 10.00 granted + 1.00.
        waitForText("11.00");
        click(R.id.buttonChecks);
        click(R.id.buttonTerminal);
        waitForScreen(TerminalFragment.class);
        assertEquals(0, listed());
    }

    @Test
    public void readChequeCard() {
        openChecks();
        CardApplet card = chequeCard(server.chequeIssuer, 500);
        ((SecureChannel) card.findInstanceByAid(SecureChannel.INSTANCE_AID)).fetchEntries(200, System.currentTimeMillis());
        click(R.id.buttonCheckCard);
        waitForScreen(CheckCardFragment.class);
        click(R.id.buttonRead);
        waitForScreen(CheckCardReadFragment.class);
        NfcPeer.tap(activity, card);
        waitForText("3.00");
        waitForText(activity.getString(R.string.checkNotCashed));
        assertEquals(1, listed());
        assertTrue(visibleTexts().contains("2.00"));
    }

    @Test
    public void topUpChequeCard() {
        openChecks();
        // An empty card, personalised without a cheque book.
        CardApplet card = chequeCard(server.chequeIssuer, 0);
        click(R.id.buttonCheckCard);
        waitForScreen(CheckCardFragment.class);
        click(R.id.buttonTopUp);
        waitForScreen(CheckCardTopUpFragment.class);
        type(R.id.editTextAmount, "2.50");
        click(R.id.buttonNext);
        waitForScreen(TopUpAsnFragment.class);
        // Two taps: the first leads to the confirm screen, the second completes the top-up.
        NfcPeer.tap(activity, card);
        waitForScreen(TopUpConfirmFragment.class);
        NfcPeer.tap(activity, card);
        waitForScreen(TopUpSuccessFragment.class);
        waitForText("2.50");
        // The balance is read straight from the card, bypassing the app: 250 is 2.50.
        CardSession session = new CardSession(card);
        session.select("A000000487F901");
        assertEquals(250, session.getBalance());
    }
}
