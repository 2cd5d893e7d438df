/*
 * Connects host card emulation to a CardApplet. enableEmulation registers EmulationService and the
 * stored AID lists with the platform's card emulation service. transceive then hands each incoming
 * APDU to the applet and returns the encoded response. An idle timer tracks reader bursts: the
 * first APDU of a burst posts onDeactivated, every APDU cancels any pending timer, and
 * startTimeout arms the timer so that onActivated is posted once no APDU arrives for timeoutMs.
 * Applet state can be saved and restored as raw bytes.
 */
package team.sls.digrass;

import android.app.Activity;
import android.content.ComponentName;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Handler;
import android.os.Looper;

import app.crypto.ByteBlock;
import app.crypto.Check;

import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;

import card.applet.CardApplet;

import java.util.ArrayList;
import java.util.List;

public class CardEmulationManager {
    private List<String> paymentAids = new ArrayList<>();
    private List<String> otherAids = new ArrayList<>();
    /**
     * Delay in milliseconds between startTimeout and idleRunnable, for example 1500 ms of reader
     * silence before onActivated is posted.
     */
    private int timeoutMs = 1500;
    private boolean readOnly = false;
    /**
     * Both listener callbacks are posted through this handler, so they run on the main thread
     * whatever thread calls transceive.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CardApplet cardEmulator;
    private CardEmulationListener listener;
    /**
     * True from the first APDU of a burst until idleRunnable runs; it limits onDeactivated to one
     * report per burst.
     */
    private boolean selectionPending = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * that thread needs a looper; idleRunnable is scheduled and cancelled on it.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Ends a burst by clearing selectionPending, so the next APDU reports onDeactivated again, and
     * then posts onActivated.
     */
    private Runnable idleRunnable = () -> {
        selectionPending = false;
        if (listener != null) {
            mainHandler.post(() -> {
                listener.onActivated(cardEmulator);
            });
        }
    };

    public CardApplet getCardEmulator() {
        return cardEmulator;
    }

    /**
     * Registers the AID lists as they stand now, so setPaymentAids and setOtherAids must come
     * first. EmulationService becomes this activity's preferred service. Any failure is rethrown
     * as Check, with the original as the cause.
     */
    public void enableEmulation(Activity activity) {
        try {
            CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(activity));
            ComponentName componentName = new ComponentName(activity, EmulationService.class);
            cardEmulation.setPreferredService(activity, componentName);
            cardEmulation.registerAidsForService(componentName, CardEmulation.CATEGORY_PAYMENT, paymentAids);
            cardEmulation.registerAidsForService(componentName, CardEmulation.CATEGORY_OTHER, otherAids);
        } catch (Throwable throwable) {
            throw new Check(throwable.toString(), throwable);
        }
    }

    public void setCardEmulator(CardApplet cardEmulator) {
        this.cardEmulator = cardEmulator;
    }

    /**
     * Copies the entries, so later changes to the caller's list have no effect; the platform sees
     * the new list only after the next enableEmulation.
     */
    public void setOtherAids(List<String> aids) {
        otherAids.clear();
        otherAids.addAll(aids);
    }

    public void setCardEmulationListener(CardEmulationListener listener) {
        this.listener = listener;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    /**
     * In read-only mode, or with no applet set, the APDU is ignored and the reply carries an
     * explanatory text with 0x6900. Otherwise the applet's response is encoded and returned.
     */
    public final byte[] transceive(byte[] apdu) {
        ApduResponse result;
        if (readOnly) {
            ByteBlock data = ByteBlock.empty();
            data.appendString("Read only mode");
            result = new ApduResponse(data, 0x6900);
        } else if (cardEmulator == null) {
            ByteBlock data = ByteBlock.empty();
            data.appendString("Card emulator is not set");
            result = new ApduResponse(data, 0x6900);
        } else {
            // Only the first APDU after idleRunnable last ran, or the first APDU ever, reaches
            // this branch.
            if (!selectionPending) {
                if (listener != null) {
                    mainHandler.post(() -> {
                        listener.onDeactivated(cardEmulator);
                    });
                }
                selectionPending = true;
            }
            // Because of this cancel, a timer armed by startTimeout never fires while APDUs keep
            // arriving, and startTimeout must be called again after the last one.
            timeoutHandler.removeCallbacks(idleRunnable);
            result = cardEmulator.transceive(new ApduCommand(ByteBlock.wrap(apdu)), ApduResponse.ACCEPT_SUCCESS | ApduResponse.ACCEPT_ERROR);
        }
        return result.encode().toByteArray();
    }

    /**
     * Undoes enableEmulation by clearing the preferred service and removing both AID categories;
     * failures are rethrown as Check in the same way.
     */
    public void disableEmulation(Activity activity) {
        try {
            CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(activity));
            ComponentName componentName = new ComponentName(activity, EmulationService.class);
            cardEmulation.unsetPreferredService(activity);
            cardEmulation.removeAidsForService(componentName, CardEmulation.CATEGORY_OTHER);
            cardEmulation.removeAidsForService(componentName, CardEmulation.CATEGORY_PAYMENT);
        } catch (Throwable throwable) {
            throw new Check(throwable.toString(), throwable);
        }
    }
    public void setPaymentAids(List<String> aids) {
        paymentAids.clear();
        paymentAids.addAll(aids);
    }

    /**
     * Needs a non-empty array and a set applet. Any restore failure, including one caused by a
     * missing applet, becomes a Check with the message "Wrong state".
     */
    public void setCardState(byte[] cardState) {
        Check.require(cardState != null && cardState.length != 0, "CardState not set or empty!");
        try {
            cardEmulator.restore(ByteBlock.wrap(cardState), 0);
        } catch (Throwable throwable) {
            throw new Check("Wrong state", throwable);
        }
    }

    /**
     * Returns bytes that setCardState accepts back; needs the applet to be set.
     */
    public byte[] getCardState() {
        return cardEmulator.snapshot().toByteArray();
    }
    /**
     * Each call posts another run of idleRunnable; pending runs are removed only when the next
     * transceive cancels them.
     */
    public void startTimeout() {
        timeoutHandler.postDelayed(idleRunnable, timeoutMs);
    }

    public interface CardEmulationListener {
        void onActivated(CardApplet cardEmulator);

        void onDeactivated(CardApplet cardEmulator);
    }
}
