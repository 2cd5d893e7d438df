package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCardEmulation;

import app.crypto.ByteBlock;
import app.ledger.LedgerClient;
import emv.session.AbstractTerminalSession;
import stub.nfc.HceTerminal;
import stub.nfc.NfcPeer;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.wallet2.CashFromEmvWalletConfirmFragment;
import team.sls.digrass.wallet2.CashFromEmvWalletFragment;
import team.sls.digrass.wallet2.CreateEmvWalletFragment;
import team.sls.digrass.wallet2.EmvWalletFragment;
import team.sls.digrass.wallet2.EmvWalletPayFragment;
import team.sls.digrass.wallet2.TopUpAmountFragment;
import team.sls.digrass.wallet2.TopUpConfirmFragment;
import team.sls.digrass.wallet3.WalletFragment;

/** Issue 11: the mobile-card (EMV) wallet, created through the stand-in EMV service and its virtual-reader link. */
public class EmvWalletJobsTest extends ScreenTest {
    private LedgerClient wallet;

    /** A newly registered wallet (the server grants 10.00), then its mobile card created from the wallet's home. */
    private void createMobileCard() {
        NfcPeer.enableNfc();
        // Without this feature flag the package manager reports no host card emulation on the
        // emulated device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        launch();
        // Gives a ten-digit number from 7000000000 to 7999999998 that is random per call.
        wallet = registerWallet("Emv Tester", String.valueOf(7000000000L + new Random().nextInt(999999999)));
        press(R.id.buttonEmvWallet);
        waitForScreen(CreateEmvWalletFragment.class);
        press(R.id.buttonFloraBank);
        waitForScreen(EmvWalletFragment.class);
        waitForBalance("10.00");
    }

    @Test
    public void createLinksAMobileCardAccount() {
        createMobileCard();
        String card = ((TextView) on(R.id.textCardNumber)).getText().toString();
        // The card number has to be exactly eighteen digits; the assertion message shows the
        // actual text when it is not.
        assertTrue(card, card.matches("\\d{18}"));
        LedgerClient emv = app().cardStorage.findEmvWallet(wallet.address);
        assertEquals(card, emv.label);
        assertEquals(4, app().getCurrentWallet().queryAddress(card).userInfo.userType);
    }

    @Test
    public void homeShowsTheCardAndDeleteUnlinksIt() {
        createMobileCard();
        // The card address is read before deleting, because afterwards findEmvWallet returns null
        // and the stored card state could no longer be found through it.
        ByteBlock card = app().cardStorage.findEmvWallet(wallet.address).address;
        press(R.id.toolbarButtonAdditional);
        waitForText("Delete the mobile card?");
        // The dialog's positive button confirms the deletion.
        click(android.R.id.button1);
        waitForScreen(WalletFragment.class);
        assertEquals(null, app().cardStorage.findEmvWallet(wallet.address));
        assertEquals(null, app().cardStorage.findCardState(card));
        // Creating the card again after deletion shows that the unlink left nothing behind to
        // block it.
        press(R.id.buttonEmvWallet);
        waitForScreen(CreateEmvWalletFragment.class);
        press(R.id.buttonFloraBank);
        waitForScreen(EmvWalletFragment.class);
    }

    @Test
    public void topUpMovesCoinsFromTheMainWalletAndThePollSeesThem() {
        createMobileCard();
        press(R.id.buttonTopUp);
        waitForScreen(TopUpAmountFragment.class);
        type(R.id.editTextAmount, "2");
        press(R.id.buttonNext);
        waitForScreen(TopUpConfirmFragment.class);
        press(R.id.buttonTopUp);
        waitForScreen(EmvWalletFragment.class);
        // 10.00 granted plus 2 topped up gives 12.00, visible only once the server poll has seen
        // the transfer.
        waitForBalance("12.00");
    }

    @Test
    public void cashOutMovesCoinsBackAndKeepsARecord() {
        createMobileCard();
        press(R.id.buttonCashFromEmvWallet);
        waitForScreen(CashFromEmvWalletFragment.class);
        type(R.id.editTextAmount, "3");
        press(R.id.buttonNext);
        waitForScreen(CashFromEmvWalletConfirmFragment.class);
        press(R.id.buttonCashFromEmvWallet);
        waitForScreen(EmvWalletFragment.class);
        waitForBalance("7.00");
        LedgerClient emv = app().cardStorage.findEmvWallet(wallet.address);
        HistoryItem record = app().cardStorage.listHistory(emv.address).get(0);
        // The history stores amounts in hundredths: 3 becomes 300, and the home shows 10.00 − 3 =
        // 7.00.
        assertEquals(300, record.amount);
        assertEquals("Withdraw from EMV wallet", record.comment);
    }

    @Test
    @Config(shadows = Aids.class)
    public void payAtATerminalOverHce() {
        createMobileCard();
        LedgerClient emv = app().cardStorage.findEmvWallet(wallet.address);
        // A snapshot of the card state before the payment, compared afterwards to prove the state
        // was saved again.
        byte[] stored = app().cardStorage.findCardState(emv.address);
        controller.pause().stop().destroy(); // later, a new start: the emulated card is blank until the stored state is loaded
        launch();
        waitForText(wallet.memo);
        // find returns the TextView that shows the memo; the loop below climbs its parents to the
        // list row that holds the click listener.
        View row = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(wallet.memo));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        press(row);
        waitForScreen(WalletFragment.class);
        press(R.id.buttonEmvWallet);
        waitForScreen(EmvWalletFragment.class);
        waitForBalance("10.00");
        press(R.id.buttonPayment);
        waitForScreen(EmvWalletPayFragment.class);
        // The pay screen makes EmulationService the preferred payment service while it is showing.
        assertEquals(new ComponentName(activity, EmulationService.class), ShadowCardEmulation.getPreferredService());
        // registered is static and keeps the last list for each category.
        assertEquals(Arrays.asList(AbstractTerminalSession.PPSE, "A000000487F801"), Aids.registered.get(CardEmulation.CATEGORY_PAYMENT));

        // The POS reads the card, its GENERATE AC takes the next order number and the issuer's host books the payment.
        HceTerminal terminal = new HceTerminal(Robolectric.buildService(EmulationService.class).create().get());
        // 437 hundredths is 4.37, so the card's server balance falls from 1000 to 563.
        ByteBlock ac = terminal.pay(server.url() + "/EmvDigrass", 437);
        assertTrue(ac.toHex(), ac.toHex().contains("9F36020001")); // ATC: the wallet's next order number
        assertEquals(563, server.balance(emv.label));
        waitForText("Reading");

        // Advances the main looper's clock so that tasks the reading screen posted with a delay
        // run, returning to the card's home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitForScreen(EmvWalletFragment.class);
        assertFalse(Arrays.equals(stored, app().cardStorage.findCardState(emv.address))); // saved after the payment
        waitForBalance("5.63");
        press(R.id.buttonPayment);
        waitForScreen(EmvWalletPayFragment.class);
        // A second payment of 99 takes the balance to 563 − 99 = 464, and the ATC moves on to
        // 0002.
        ac = terminal.pay(server.url() + "/EmvDigrass", 99);
        assertTrue(ac.toHex(), ac.toHex().contains("9F36020002"));
        assertEquals(464, server.balance(emv.label));
    }

    /** The view of the screen on top (screens below it may hold the same ids). */
    private View on(int id) {
        // The fragment's own view is searched, so an earlier screen's view with the same id is
        // never found.
        return current().getView().findViewById(id);
    }

    private App app() {
        return (App) activity.getApplication();
    }

    /** Keeps the AIDs the app registers (Robolectric's CardEmulation has no NFC service behind it). */
    @Implements(CardEmulation.class)
    public static class Aids extends ShadowCardEmulation {
        static final Map<String, List<String>> registered = new HashMap<>();

        @Implementation
        protected boolean registerAidsForService(ComponentName service, String category, List<String> aids) {
            // Stores the list in a static map that outlives the test, so a later registration for
            // the same category replaces the earlier one.
            registered.put(category, aids);
            return true;
        }
    }

    /** The balance the mobile card's home shows once its refresh from the server is done. */
    private void waitForBalance(String amount) {
        // Both the screen type and the view's visibility must hold, so a matching value left on an
        // earlier screen or a hidden view does not end the wait.
        waitUntil("balance " + amount, () -> current() instanceof EmvWalletFragment && on(R.id.textBalance).getVisibility() == View.VISIBLE
                && amount.equals(((TextView) on(R.id.textBalance)).getText().toString()));
    }

    /** Clicks the button once it takes clicks (buttons are off while a screen refreshes). */
    private void press(int id) {
        // Waits for a visible view with a listener, because buttons take no clicks while the
        // screen refreshes; the resource name labels any timeout.
        waitUntil(activity.getResources().getResourceEntryName(id), () -> find(on(id), View::hasOnClickListeners) != null);
        press(on(id));
    }

    /** Clicks v, or the part of it that takes clicks (DigrassButton forwards from an inner view). */
    private void press(View v) {
        View target = find(v, View::hasOnClickListeners);
        // A view whose visible subtree holds no click listener fails here rather than being
        // clicked silently.
        assertTrue("nothing to click in " + v, target != null);
        target.performClick();
        idle();
    }

    /**
     * Depth-first search in pre-order, so an outer match wins over its children; an invisible view
     * hides its whole subtree and yields null.
     */
    private static View find(View v, java.util.function.Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }
}
