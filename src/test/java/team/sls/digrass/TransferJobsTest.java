/*
 * Covers money movement through ActivityMain: transfers by phone, to a stored counterparty, by QR
 * and by invoice, and exchanges to and from a bank card. Each test registers one or two wallets
 * with wallet(), which waits for the 10.00 grant, and switches between them with
 * backTo(WalletListFragment.class). Balances are checked on screen and with server.balance, which
 * counts hundredths (1000 is 10.00). QR flows take the Bitmap one wallet's ImageView shows and
 * feed it to FrameSource after granting the camera, so the payer decodes exactly what the payee
 * drew; card purchases that must go through set server.cardPaymentsPay and clear it in finally.
 */
package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.FrameSource;
import stub.nfc.BankCard;
import stub.nfc.NfcPeer;
import team.sls.digrass.exchange.CardTransferConfirmFragment;
import team.sls.digrass.exchange.ExchangeFragment;
import team.sls.digrass.exchange.ExchangeToCardAmountFragment;
import team.sls.digrass.exchange.ExchangeToWalletAmountFragment;
import team.sls.digrass.exchange.ExchangeToWalletSuccessFragment;
import team.sls.digrass.exchange.TopUpWithCardFragment;
import team.sls.digrass.exchange.TransferReceiptFragment;
import team.sls.digrass.invoice.InvoiceCreateFragment;
import team.sls.digrass.invoice.InvoiceDetailFragment;
import team.sls.digrass.transfer.CounterpartiesFragment;
import team.sls.digrass.transfer.PhoneTransferFragment;
import team.sls.digrass.transfer.QrScanFragment;
import team.sls.digrass.transfer.ReceiptFragment;
import team.sls.digrass.transfer.TransferAmountFragment;
import team.sls.digrass.transfer.TransferConfirmFragment;
import team.sls.digrass.transfer.TransferMenuFragment;
import team.sls.digrass.wallet3.WalletFragment;
import team.sls.digrass.wallet3.WalletListFragment;

/**
 * Issue 7: transfers by phone, to a stored counterparty, by QR and by invoice, and exchanges to and from a bank card,
 * through ActivityMain's screens against the stand-in server. Every new wallet gets 10.00 from the server.
 */
@Config(shadows = {NfcPeer.class, FrameSource.class, FrameSource.Jpeg.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferJobsTest extends ScreenTest {
    // Static, so it keeps counting across the tests of this class and no two wallets share a
    // phone.
    private static int phones;

    /** Registers a wallet under a fresh phone and waits until its screen shows the server's grant. */
    private String wallet(String name) {
        // Arguments are evaluated left to right, so phones / 100 uses the old value before
        // phones++ raises it: 0 gives "+7 (916) 700-00-00", 123 gives "700-01-23"; from 10000 the
        // first group grows to three digits.
        String phone = String.format("+7 (916) 700-%02d-%02d", phones / 100, phones++ % 100);
        registerWallet(name, phone);
        waitForBalance("10.00");
        return phone;
    }

    private void waitForBalance(String balance) {
        // Needs an exact match of the balance view's whole text, for example "7.50".
        waitUntil("balance " + balance, () -> balance.equals(text(R.id.textBalance)));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Back, as the user presses it, until the screen is shown. */
    private void backTo(Class<? extends Fragment> screen) {
        while (!screen.isInstance(current())) activity.onBackPressed();
    }

    /** The picture an image view shows, as a camera held to the screen would see it. */
    private Bitmap picture(int id) {
        // Works only while the image view holds a BitmapDrawable; any other drawable makes the
        // cast throw.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private void openTransfers() {
        click(R.id.buttonTransfer);
        waitForScreen(TransferMenuFragment.class);
    }

    /** On the amount screen: amount and comment, then confirm; ends on the receipt. */
    private void send(String amount, String comment) {
        waitForScreen(TransferAmountFragment.class);
        type(R.id.editTextAmount, amount);
        type(R.id.editTextDescription, comment);
        click(R.id.buttonNext);
        // The confirm step is shared with invoices, which reach the confirm screen without the
        // amount screen.
        confirm();
    }

    private void confirm() {
        waitForScreen(TransferConfirmFragment.class);
        click(R.id.buttonTransfer);
        waitForScreen(ReceiptFragment.class);
    }

    private void lookUp(String phone) {
        openTransfers();
        click(R.id.buttonTransferPhone);
        waitForScreen(PhoneTransferFragment.class);
        type(R.id.editTextPhone, phone);
        click(R.id.buttonNext);
    }

    /** Transfer menu -> QR: the user allows the camera, which then sees picture. */
    private void scan(Bitmap picture) {
        openTransfers();
        click(R.id.buttonTransferQr);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The first requested permission must be the camera.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitForScreen(QrScanFragment.class);
        // A camera delivers frames until one decodes and the screen moves on.
        for (int frame = 0; frame < 20 && current() instanceof QrScanFragment; frame++) FrameSource.show(activity, picture);
    }

    @Test
    public void transfersByPhone() {
        launch();
        String receiver = wallet("Rita Receiver");
        backTo(WalletListFragment.class);
        String sender = wallet("Sam Sender");
        lookUp(receiver);
        waitForScreen(TransferAmountFragment.class);
        waitForText("Rita Receiver");
        type(R.id.editTextAmount, "10.01");
        // 10.01 is one hundredth over the 10.00 balance, so the next button stays disabled.
        assertFalse("more than the balance", view(R.id.buttonNext).isEnabled());
        send("2.50", "for lunch");
        waitForText("for lunch");
        waitForText("DGR");
        // 10.00 - 2.50 = 7.50 for the sender and 10.00 + 2.50 = 12.50 for the receiver.
        assertEquals(750, server.balance(sender));
        assertEquals(1250, server.balance(receiver));
        click(R.id.buttonOk);
        waitForScreen(WalletFragment.class);
        waitForBalance("7.50");
        backTo(WalletListFragment.class);
        // The wallet list shows the receiver's 12.50 as well.
        waitForText("12.50");
    }

    @Test
    public void unknownPhoneShowsTheAppsMessage() {
        launch();
        wallet("Una Known");
        // wallet() only makes numbers starting 700, so no wallet can have this phone.
        lookUp("+7 (916) 799-99-99");
        waitForText(activity.getString(R.string.errorNoSuchUser));
        assertTrue(current() instanceof PhoneTransferFragment);
        // The button stays enabled so the user can correct the phone and try again.
        assertTrue(view(R.id.buttonNext).isEnabled());
    }

    @Test
    public void transfersToAStoredCounterparty() {
        launch();
        String receiver = wallet("Cora Party");
        backTo(WalletListFragment.class);
        wallet("Sid Sender");
        lookUp(receiver);
        // The first transfer, with an empty comment, stores the receiver as a counterparty.
        send("1.00", "");
        click(R.id.buttonOk);
        waitForScreen(WalletFragment.class);
        openTransfers();
        click(R.id.buttonCounterPartyList);
        waitForScreen(CounterpartiesFragment.class);
        waitForText("Cora Party");
        clickText("Cora Party");
        send("2.00", "again");
        // 10.00 + 1.00 + 2.00 = 13.00.
        assertEquals(1300, server.balance(receiver));
    }

    @Test
    public void transfersByQr() {
        launch();
        String receiver = wallet("Quinn Receiver");
        // Tapping the small QR opens a dialog with the large code, which is read and then the
        // dialog is cancelled before going back.
        click(R.id.imageQr);
        Bitmap qr = picture(R.id.imageQrCode);
        ShadowDialog.getLatestDialog().cancel();
        backTo(WalletListFragment.class);
        String sender = wallet("Pia Payer");
        scan(qr);
        waitForScreen(TransferAmountFragment.class);
        waitForText("Quinn Receiver");
        send("3.00", "by QR");
        assertEquals(1300, server.balance(receiver));
        // The receiver has 10.00 + 3.00 = 13.00 and the payer 10.00 - 3.00 = 7.00.
        assertEquals(700, server.balance(sender));
    }

    /** The payee shows an invoice's QR; the payer scans it and lands on the confirm screen with its amount. */
    private String invoice(String amount, String description) {
        String payee = wallet("Ivy Payee");
        click(R.id.buttonInvoice);
        waitForScreen(InvoiceCreateFragment.class);
        type(R.id.editTextAmount, amount);
        type(R.id.editTextDescription, description);
        click(R.id.buttonNext);
        waitForScreen(InvoiceDetailFragment.class);
        waitForText(description);
        Bitmap qr = picture(R.id.imageInvoiceQr);
        backTo(WalletListFragment.class);
        wallet("Paul Payer");
        scan(qr);
        // The invoice carries its amount, so scanning it skips the amount screen.
        waitForScreen(TransferConfirmFragment.class);
        waitForText(description);
        waitForText("Ivy Payee");
        return payee;
    }

    @Test
    public void paysAnInvoice() {
        launch();
        String payee = invoice("4.20", "Invoice 7");
        click(R.id.buttonTransfer);
        waitForScreen(ReceiptFragment.class);
        // 10.00 + 4.20 = 14.20.
        assertEquals(1420, server.balance(payee));
    }

    @Test
    public void invoiceOverTheBalanceIsRefusedByTheServer() {
        launch();
        // 25.00 is more than the payer's 10.00; this time the server, not the amount screen,
        // refuses it.
        String payee = invoice("25.00", "Too much");
        click(R.id.buttonTransfer);
        waitForText(activity.getString(R.string.wrongAmount));
        assertTrue(current() instanceof TransferConfirmFragment);
        assertTrue(view(R.id.buttonTransfer).isEnabled());
        // The payee's balance stays at the 10.00 grant.
        assertEquals(1000, server.balance(payee));
    }

    private void exchange(int direction, String amount) {
        click(R.id.buttonExchange);
        waitForScreen(ExchangeFragment.class);
        // direction is the id of the button that picks the exchange's way.
        click(direction);
        type(R.id.editTextAmount, amount);
        click(R.id.buttonNext);
    }

    @Test
    public void exchangesToABankCard() {
        launch();
        String phone = wallet("Eve Exchanger");
        exchange(R.id.buttonExchangeToCard, "6.00");
        waitForScreen(CardTransferConfirmFragment.class);
        type(R.id.editTextAsn, "4111 1111 1111 1111");
        click(R.id.buttonTransfer);
        waitForScreen(TransferReceiptFragment.class);
        // The receipt shows the card number without spaces.
        waitForText("4111111111111111");
        // 10.00 - 6.00 = 4.00.
        assertEquals(400, server.balance(phone));
    }

    /** A new wallet buys 5.00 with a bank card: the screen that waits for the card's tap. Returns the wallet's phone. */
    private String topUpWithCard(String name) {
        NfcPeer.enableNfc();
        launch();
        String phone = wallet(name);
        exchange(R.id.buttonExchangeToWallet, "5.00");
        waitForScreen(TopUpWithCardFragment.class);
        return phone;
    }

    @Test
    public void buysCoinsWithABankCardReadOverNfc() {
        String phone = topUpWithCard("Bob Buyer");
        server.cardPaymentsPay = true;
        try {
            NfcPeer.tap(activity, new BankCard("5500000000000004"));
            waitForScreen(ExchangeToWalletSuccessFragment.class);
        } finally {
            server.cardPaymentsPay = false;
        }
        // 10.00 + 5.00 = 15.00.
        assertEquals(1500, server.balance(phone));
        click(R.id.buttonOk);
        waitForScreen(WalletFragment.class);
        waitForBalance("15.00");
    }

    @Test
    public void aDeclinedCardPaymentBuysNothing() {
        String phone = topUpWithCard("Dan Declined");
        // a card whose number is not 16 digits is shown but not sent
        NfcPeer.tap(activity, new BankCard("550000000000000412"));
        // Waits for the read number to appear in the field, ignoring the spaces it is grouped
        // with.
        waitUntil("the card's number", () -> text(R.id.editTextAsn).replace(" ", "").equals("550000000000000412"));
        // The transfer button's progress bar is not shown, so no request was started.
        assertFalse(view(R.id.buttonTransfer).findViewById(team.sls.customviews.ViewIds.progressBar).isShown());
        assertFalse("no request, no answer: " + visibleTexts(), ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A 16-digit card is sent, but with cardPaymentsPay left unset the payment is declined.
        NfcPeer.tap(activity, new BankCard("5500000000000004"));
        waitForText("Card payment declined");
        assertTrue(current() instanceof TopUpWithCardFragment);
        // The balance stays at the 10.00 grant.
        assertEquals(1000, server.balance(phone));
    }
}
