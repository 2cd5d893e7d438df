/*
 * Drives wallet jobs end to end through the activity under Robolectric: registration by name,
 * phone and one-time code, the wallet list and home screen, history with its detail, deletion, and
 * opening a wallet from a notification. Each test launches the activity, registers one or more
 * wallets with the ScreenTest helpers, then checks screens, visible texts and the app's stored
 * wallets. A static counter gives each registration a distinct phone number, since the server
 * keeps accounts across tests in the run. otherPhonePays makes incoming payments from a second
 * account built directly on the ledger client, so balances, history and notifications have
 * something to show.
 */
package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ledger.Account;
import app.ledger.LedgerClient;
import team.sls.digrass.checks.ChecksFragment;
import team.sls.digrass.exchange.ExchangeFragment;
import team.sls.digrass.history.HistoryDetailFragment;
import team.sls.digrass.history.HistoryFragment;
import team.sls.digrass.invoice.InvoiceCreateFragment;
import team.sls.digrass.registration.RegisterNameFragment;
import team.sls.digrass.registration.RegisterOtpFragment;
import team.sls.digrass.transfer.TransferAmountFragment;
import team.sls.digrass.transfer.TransferMenuFragment;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet2.CreateEmvWalletFragment;
import team.sls.digrass.wallet3.WalletFragment;
import team.sls.digrass.wallet3.WalletListFragment;

/** Issue 6: registration, wallet list and home, history, delete and the notification intent, through ActivityMain. */
public class WalletJobsTest extends ScreenTest {
    /**
     * Shared by all tests in the run; each phone() call and each short code advances it, so no
     * number is used twice.
     */
    private static int phones;

    /** A fresh phone number per registration, typed as a user does (the server keeps its accounts for the run). */
    private static String phone() {
        // The hundreds fill the middle group and the remainder the last one, then the counter is
        // incremented: at 123 this gives "+7 (916) 601-00-23" and the counter becomes 124.
        return String.format("+7 (916) 6%02d-00-%02d", phones / 100, phones++ % 100);
    }

    private App app() {
        return (App) activity.getApplication();
    }

    /** Another person, on another phone, registers and pays the wallet through the ledger client. */
    private void otherPhonePays(LedgerClient receiver, String name, long amount, String comment) {
        // The ledger account takes digits only, so "+7 (916) 601-00-23" becomes "79166010023".
        String phone = phone().replaceAll("\\D", "");
        // Built on the app's own endpoint, so the payment reaches the server the app reads from.
        Account other = new Account(app().apiClient.getEndpoint());
        other.setName(name, "Payer");
        other.setPhone(phone);
        other.requestOtp();
        other.generateKey();
        // Follows the registration steps in order: the code the test server issued for this phone
        // opens the account, which then sends amount to the receiver's address with the comment.
        other.createAccount(server.otp(phone)).createTransfer(receiver.address, amount, null, comment);
    }

    /** What the pull gesture ends in: the layout's refresh listener, which must turn the spinner on. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(R.id.swipeRefreshLayout);
        // The private listener field is read by reflection because no real pull gesture is
        // simulated; calling it fires the same refresh the app wired up.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The listener itself is expected to switch refreshing on; if the refresh did not start,
        // this fails.
        assertTrue(layout.isRefreshing());
    }

    @Test
    public void registersANewWallet() {
        launch();
        LedgerClient wallet = registerWallet("Anna Petrova", phone());
        assertEquals("Anna Petrova", wallet.memo);
        // The label is the typed phone reduced to digits: "7916" followed by seven more.
        assertTrue(wallet.label.matches("7916\\d{7}"));
        // Registration must also have stored the wallet under its address.
        assertNotNull(app().cardStorage.getWallet(wallet.address));
        waitForText("Anna Petrova");
    }

    @Test
    public void registersWithAShortCode() {
        launch();
        // A four-digit code starting with 5, taken from the same counter: at 1234 it gives "5234".
        String code = String.format("5%03d", phones++ % 1000);
        enterNameAndPhone("Kira Short", code);
        waitForScreen(WalletFragment.class);
        // A short code is kept unchanged as the wallet label.
        assertEquals(code, app().getCurrentWallet().label);
        waitForText(code);
    }

    @Test
    public void emptySurnameKeepsTheNameScreen() {
        launch();
        click(team.sls.customviews.ViewIds.toolbarButtonAdditional);
        waitForScreen(RegisterNameFragment.class);
        type(R.id.editTextFirstName, "Anna");
        // With only the first name typed, the button is disabled, so the click below must leave
        // the name screen in place.
        assertFalse(view(R.id.buttonNext).isEnabled());
        click(R.id.buttonNext);
        assertTrue(current() instanceof RegisterNameFragment);
    }

    @Test
    public void deleteInAnEmptyOtpFieldKeepsTheDigitsBeforeIt() {
        launch();
        String otp = enterNameAndPhoneToCode("Olga Delete", phone());
        // Only the first two digits of the issued code are typed, which leaves focus in the empty
        // third field.
        typeOtp(otp.substring(0, 2));
        // Delete in the empty third field, as a keyboard sends it: key down, then key up, each to the focused field
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        // The rest of the code is typed from field index 2; reaching the wallet screen shows that
        // the delete kept the first two digits.
        typeOtp(otp.substring(2), 2);
        waitForScreen(WalletFragment.class);
    }

    @Test
    public void wrongOtpShowsTheMessageAndStays() {
        launch();
        String otp = enterNameAndPhoneToCode("Boris Sidorov", phone());
        // Picks a code that differs from the issued one, whatever that is.
        typeOtp(otp.equals("1111") ? "2222" : "1111");
        waitForText(activity.getString(R.string.wrongOtp));
        assertTrue(current() instanceof RegisterOtpFragment);
        // Code entry stays visible for another try.
        assertTrue(view(R.id.otpView).isShown());
    }

    @Test
    public void listShowsWalletsHidesCardWalletsAndRefreshes() throws Exception {
        launch();
        LedgerClient wallet = registerWallet("Vera Orlova", phone());
        // what creating a mobile-card wallet stores: a wallet labelled with its 18-digit card number
        LedgerClient card = new LedgerClient();
        // Random 32-byte address and key; only the wallet's presence in storage matters here.
        card.address = app.crypto.ByteBlock.empty().appendRandom(32);
        card.privateKey = app.crypto.ByteBlock.empty().appendRandom(32);
        card.memo = "Card wallet";
        card.label = "123456789012345678";
        app().cardStorage.addWallet(card);
        app().cardStorage.saveBalance(new BalanceInfo(), card.address);
        // A pending history notification on the card wallet; the list is then expected to show the
        // notification dot even though that wallet's row is hidden.
        activity.walletController.setHistoryNotification(card.address, true);
        activity.onBackPressed();
        waitForScreen(WalletListFragment.class);
        waitForText("Vera Orlova");
        // Label characters 4 to 6 are the three digits after "7916"; the list shows them after
        // "(916)" and a no-break space.
        waitForText("(916)\u00A0" + wallet.label.substring(4, 7));
        // The balance a freshly registered wallet shows.
        waitForText("10.00");
        assertFalse(visibleTexts().contains("Card wallet"));
        assertTrue(view(R.id.viewNotificationDot).isShown());

        // 250 minor units are 2.50, so after the refresh the balance reads 10.00 + 2.50 = 12.50.
        otherPhonePays(wallet, "Gleb", 250, "Lunch");
        pullToRefresh();
        waitForText("12.50");
    }

    @Test
    public void walletHomeShowsAccountQrAndMenu() {
        launch();
        LedgerClient wallet = registerWallet("Dina Lvova", phone());
        waitForText("10.00");
        waitForText("DGR");
        waitForText("(916)\u00A0" + wallet.label.substring(4, 7));
        // The tile already holds a drawable before it is tapped.
        assertNotNull("the QR tile's placeholder", ((ImageView) view(R.id.imageQr)).getDrawable());
        click(R.id.viewAccountInfo);
        // Account info shows the address in hex; its first eight characters are enough to find it.
        waitForText(wallet.address.toHex().substring(0, 8));

        click(R.id.imageQr);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ImageView qr = (ImageView) view(R.id.imageQrCode);
        TransferRequest request = new TransferRequest();
        // The dialog's bitmap is decoded back into a transfer request, which must carry the
        // wallet's own address.
        request.parseQrBitmap(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(wallet.address, request.address);
        ShadowDialog.getLatestDialog().dismiss();

        // Each row pairs a home-screen button with the fragment it must open.
        Object[][] menu = {{R.id.buttonTransfer, TransferMenuFragment.class}, {R.id.buttonInvoice, InvoiceCreateFragment.class},
                {R.id.buttonChecks, ChecksFragment.class}, {R.id.buttonExchange, ExchangeFragment.class},
                {R.id.buttonHistory, HistoryFragment.class}, {R.id.buttonEmvWallet, CreateEmvWalletFragment.class}};
        for (Object[] item : menu) {
            click((Integer) item[0]);
            assertEquals(item[1], current().getClass());
            // Back returns to the wallet home before the next button is tried.
            activity.onBackPressed();
            waitForScreen(WalletFragment.class);
        }
    }

    @Test
    public void historyShowsRecordsDetailAndTransferBack() {
        launch();
        LedgerClient wallet = registerWallet("Egor Popov", phone());
        // 300 minor units appear in history as "+3.00"; the registration credit appears as
        // "+10.00".
        otherPhonePays(wallet, "Irina", 300, "");
        click(R.id.buttonHistory);
        waitForScreen(HistoryFragment.class);
        waitForText("+3.00");
        waitForText("+10.00");
        waitForText("Irina Payer");
        waitForText("DGR");
        clickText("+3.00");
        waitForScreen(HistoryDetailFragment.class);
        waitForText(activity.getString(R.string.transferBack));
        // The payment was sent with an empty comment, so no description is shown.
        assertFalse(view(R.id.textDescription).isShown());
        // Transfer back opens the amount screen addressed to the payer, shown by full name.
        click(R.id.buttonRepeatPayment);
        waitForScreen(TransferAmountFragment.class);
        waitForText("Irina Payer");
    }

    @Test
    public void deletesAWalletAndItsData() {
        launch();
        LedgerClient wallet = registerWallet("Fedor Kim", phone());
        click(team.sls.customviews.ViewIds.toolbarButtonAdditional);
        waitForText(activity.getString(R.string.walletDeleteWarning));
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForScreen(WalletListFragment.class);
        assertFalse(visibleTexts().contains("Fedor Kim"));
        assertNull(app().cardStorage.getWallet(wallet.address));
        assertNull(app().cardStorage.getBalance(wallet.address));
        // The only wallet is gone, so the activity's list is empty.
        assertTrue(activity.getWallets().isEmpty());
    }

    @Test
    public void notificationOpensItsWallet() {
        launch();
        LedgerClient first = registerWallet("Galina Roy", phone());
        // Back from the first wallet's home leads to the list, where a second registration can
        // start.
        activity.onBackPressed();
        registerWallet("Pavel Roy", phone());
        activity.onBackPressed();
        waitForScreen(WalletListFragment.class);
        otherPhonePays(first, "Oleg", 100, "Gift");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With two wallets, the notification is picked by the paid wallet's name in its title,
        // waiting until it has been posted.
        waitUntil("a notification for Galina Roy", () -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> shadowOf(n).getContentTitle().toString().contains("Galina Roy")));
        android.app.Notification notification = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> shadowOf(n).getContentTitle().toString().contains("Galina Roy")).findFirst().get();
        // The intent saved in the notification's pending intent is delivered to the running
        // activity as a new intent, as a tap would do.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        waitForScreen(WalletFragment.class);
        // The notification selects the wallet it concerns, not the one registered last.
        assertEquals(first.address, app().getCurrentWallet().address);
        waitForText("Galina Roy");
    }
}
