package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.card.CardService;
import app.card.CardSession;
import app.card.DCheck;
import app.card.SecureChannel;
import app.card.ValidatorCertificate;
import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;
import stub.nfc.HceTerminal;
import team.sls.digrass.card.AttachCardToPayFragment;
import team.sls.digrass.card.IssueBearerCheckConfirmFragment;
import team.sls.digrass.card.IssueBearerCheckFragment;
import team.sls.digrass.card.IssueBearerCheckResultFragment;
import team.sls.digrass.card.MobileCheckCardFragment;
import team.sls.digrass.card.TopUpAmountFragment;
import team.sls.digrass.card.TopUpConfirmFragment;
import team.sls.digrass.checks.CheckManager;
import team.sls.digrass.checks.ChecksFragment;
import team.sls.digrass.checks2.AcceptPaymentFragment;
import team.sls.digrass.checks2.CashFromMobileCardConfirmFragment;
import team.sls.digrass.checks2.CashFromMobileCardFragment;
import team.sls.digrass.checks2.TerminalFragment;

/** Issue 10: cheques, card side: the phone as a mobile cheque card. */
public class MobileCardJobsTest extends ScreenTest {
    /**
     * Counts across the JVM and is appended to the phone, so two wallets created within the same
     * nanoTime window still differ, e.g. 7900 123456 and the suffix 3.
     */
    private static final AtomicInteger phones = new AtomicInteger();
    private String phone;

    @Before
    public void trustTheIssuer() {
        // Runs before every test because serviceKey is static and the server's issuer key is the
        // one the cheques are signed with.
        CheckManager.serviceKey.copyFrom(server.chequeIssuer.issuerKey.getPublicKey());
    }

    /** A new wallet opens ChecksFragment and its "Mobile check card" (prepared the first time). */
    private void openCard() {
        launch();
        registerWallet("Carrie Side", phone = String.format("7900%06d%d", System.nanoTime() % 1000000, phones.incrementAndGet()));
        // Waits for the progress view to hide and the refresh to end, so the Checks button acts on
        // a synced wallet.
        waitUntil("the wallet's first sync", () -> view(R.id.progressView).getVisibility() != View.VISIBLE
                && !((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        click(R.id.buttonChecks);
        waitForScreen(ChecksFragment.class);
        click(R.id.buttonMobileCheckCard);
        waitForScreen(MobileCheckCardFragment.class);
    }

    private void enterAmount(String amount) {
        type(R.id.editTextAmount, amount);
        click(R.id.buttonNext);
    }

    private void topUp(String amount) {
        click(R.id.buttonTopUp);
        waitForScreen(TopUpAmountFragment.class);
        enterAmount(amount);
        waitForScreen(TopUpConfirmFragment.class);
        click(R.id.buttonTopUp);
        // With a delay set the flow does not return to the card home on its own, so only the
        // no-delay case waits for it here.
        if (server.checkBooksDelayMillis == 0) waitForScreen(MobileCheckCardFragment.class);
    }

    private void issueBearer(String amount) {
        click(R.id.buttonBearerChecks);
        waitForScreen(IssueBearerCheckFragment.class);
        enterAmount(amount);
        waitForScreen(IssueBearerCheckConfirmFragment.class);
        click(R.id.buttonIssue);
        waitForScreen(IssueBearerCheckResultFragment.class);
    }

    @Test
    public void prepareMobileCard() {
        openCard();
        waitForText("0.00");
        // Preparing the card stores a card state under the wallet's address.
        assertTrue(app().cardStorage.findCardState(app().getCurrentWallet().address) != null);
        back();
        // Opening the card a second time must work on a card that is already prepared.
        click(R.id.buttonMobileCheckCard);
        waitForScreen(MobileCheckCardFragment.class);
    }

    @Test
    public void topUpMobileCard() {
        openCard();
        topUp("3");
        waitForText("3.00");
        // The new wallet starts with 1000 hundredths (10.00), and 3.00 moved to the card leaves
        // 700.
        assertEquals(1000 - 300, server.balance(phone));
    }

    @Test
    public void cancelTopUpStopsThePoll() {
        openCard();
        // The server is shared across tests, so the delay is reset in the finally block even when
        // an assertion fails.
        server.checkBooksDelayMillis = 60000;
        try {
            int before = server.hasNewCheckBooksCalls;
            topUp("3");
            // Needs the transfer and at least two check-book polls after it, which shows that
            // polling was running before the cancel.
            waitUntil("the transfer and a poll after it", () -> server.balance(phone) == 700 && server.hasNewCheckBooksCalls >= before + 2);
            back();
            waitForText(activity.getString(R.string.transferToCreditOrganizationAlert));
            click(android.R.id.button1);
            waitForScreen(MobileCheckCardFragment.class);
            // The first pause lets any poll that was already under way finish; counting then must
            // not change during the next 2.5 s.
            pause(1500);
            int polls = server.hasNewCheckBooksCalls;
            pause(2500);
            assertEquals(polls, server.hasNewCheckBooksCalls);
            assertTrue(visibleTexts().contains("0.00") && !visibleTexts().contains("3.00"));
        } finally {
            server.checkBooksDelayMillis = 0;
        }
    }

    /**
     * Waits by wall clock because background tasks run on real threads; waitUntil keeps idling the
     * main looper meanwhile.
     */
    private void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time to pass", () -> System.currentTimeMillis() >= end);
    }

    @Test
    public void payWithPhoneToStandInTerminal() {
        openCard();
        topUp("3");
        click(R.id.buttonPayment);
        waitForScreen(AttachCardToPayFragment.class);
        EmulationService service = Robolectric.buildService(EmulationService.class).create().get();
        HceTerminal channel = new HceTerminal(service);
        // A CardSession over HceTerminal plays the terminal against the app's EmulationService,
        // with a fresh key pair for its own side.
        CardSession terminal = new CardSession(channel);
        SignatureVerifier terminalKey = new SignatureVerifier(new SigningAlgorithm()).generateKeys();
        terminal.setServiceKey(CheckManager.keyIndex, CheckManager.serviceKey);
        terminal.setSessionKey(terminalKey.getPrivateKey());
        terminal.select("A000000487F901");
        // The card's refusal reaches the terminal as the card gave it, not as 6900
        assertEquals(0x6982, channel.transceive(new ApduCommand(0x80, 0x44, 0, 0, ByteBlock.allocate(16), 256), 3).status);
        terminal.loadCardCertificate();
        terminal.verifyCertificate(new ValidatorCertificate().parse(
                server.chequeIssuer.validatorCertificate(ByteBlock.empty().appendRandom(32), terminalKey.getPublicKey())));
        terminal.performMutualAuthenticate();
        // Reads signed cheques worth 120 hundredths, which leaves 3.00 − 1.20 = 1.80 on the card.
        List<DCheck> taken = terminal.readSignedRecords(120, System.currentTimeMillis());
        assertEquals(120, taken.stream().mapToLong(d -> d.amount).sum());
        waitForText(activity.getString(R.string.readingInProgress));
        // Advances the looper past the reading screen's delayed return to the card home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitForScreen(MobileCheckCardFragment.class);
        waitForText("1.80");
        waitForText("1.20");
        // Off the pay screen the card is read-only and the pay screen's listener is gone
        assertEquals(0x6900, channel.transceive(new ApduCommand(0x00, 0xA4, 0x04, 0x00, SecureChannel.INSTANCE_AID, 256), 3).status);
        // After a further 1.6 s the card home must still be on top, with no return to a pay
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(current() instanceof MobileCheckCardFragment);
    }

    @Test
    public void mobileCardHomeShowsBalanceAndCheckStatuses() {
        openCard();
        topUp("3");
        issueBearer("1");
        back();
        waitForScreen(MobileCheckCardFragment.class);
        waitForText("2.00");
        waitForText(activity.getString(R.string.checkNotCashed));
        // A terminal cashes the cheques; coming back to the card refreshes their statuses
        for (team.sls.digrass.checks.Check c : app().cardStorage.listIssuedChecks(app().getCurrentWallet().address))
            new CardService(server.url() + "/DCheckService").submitDCheckOnDemander(c.data.encode(), app().getCurrentWallet().address);
        back();
        click(R.id.buttonMobileCheckCard);
        // Reopening the card refreshes the statuses, so the cashed state appears only after going
        // back and in again.
        waitForText(activity.getString(R.string.checkCashed));
    }

    @Test
    public void issueBearerQrCheques() {
        openCard();
        topUp("3");
        issueBearer("2.5");
        // 3.00 topped up minus the 2.50 cheque leaves 0.50; 2.50 is the cheque's own amount shown
        // on the result screen.
        waitForText("2.50");
        assertTrue(((ImageView) view(R.id.imageBearerQr)).getDrawable() != null);
        click(R.id.buttonShareQr);
        // The QR image is shared by the same SEND_MULTIPLE intent that the backup export uses.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
    }

    @Test
    public void cashFromOwnMobileCard() {
        openCard();
        topUp("3");
        back();
        click(R.id.buttonTerminal);
        waitForScreen(TerminalFragment.class);
        click(R.id.buttonAcceptPayment);
        waitForScreen(AcceptPaymentFragment.class);
        click(R.id.buttonCashFromMobileCard);
        waitForScreen(CashFromMobileCardFragment.class);
        enterAmount("1.5");
        waitForScreen(CashFromMobileCardConfirmFragment.class);
        click(R.id.buttonCashMobileCard);
        waitForScreen(TerminalFragment.class);
        // The terminal screen shows the 1.50 that was cashed from the wallet's own card.
        waitForText("1.50");
    }

    private void back() {
        activity.onBackPressed();
        // Lets the pop and any dialog it triggers run on the main looper before the caller looks
        // at the screen.
        idle();
    }

    private App app() {
        return (App) activity.getApplication();
    }
}
