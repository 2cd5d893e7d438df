// Stands in for an NFC peer the phone reads in reader mode (a cheque card, or another phone emulating one):
// an IsoDep shadow whose transceive goes to a CardChannel (e.g. a second in-process CardApplet), and a tap
// that hands a mock ISO-DEP tag to the app's reader-mode callback (NfcTagReader -> NfcCard -> onCardResponse).
package stub.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.CardChannel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** Use with @Config(shadows = NfcPeer.class); call enableNfc() before the activity starts. */
@Implements(IsoDep.class)
public class NfcPeer extends ShadowIsoDep {
    private static volatile CardChannel peer;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        return peer.transmit(new ApduCommand(ByteBlock.wrap(data))).encode().toByteArray();
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        return new byte[]{(byte) 0x80, 0x01};
    }

    /** The device has NFC, so reader mode can be enabled. */
    public static void enableNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Brings card to the phone: the reader-mode callback gets an ISO-DEP tag that card answers. */
    public static void tap(Activity activity, CardChannel card) {
        peer = card;
        Tag tag = Tag.createMockTag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1L);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }
}
