// Stands in for an NFC terminal in front of the phone's emulated card: a CardChannel whose commands go to
// the app's EmulationService (HostApduService.processCommandApdu), as the NFC stack would deliver them.
package stub.nfc;

import android.nfc.cardemulation.HostApduService;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;

public class HceTerminal extends CardChannel {
    private final HostApduService service;

    public HceTerminal(HostApduService service) {
        this.service = service;
    }

    @Override
    public ApduResponse transmit(ApduCommand command) {
        return new ApduResponse(service.processCommandApdu(command.toBytes().toByteArray(), null));
    }

    @Override public boolean waitUntilPowered(int timeoutSeconds) { return true; }
    @Override public boolean waitUntilUnpowered(int timeoutSeconds) { return false; }
    @Override public boolean isPowered() { return true; }
    @Override protected void disconnect() { }
    @Override protected ByteBlock fetchAtr() { return ByteBlock.fromHex("3B8080010180"); }
    @Override protected ByteBlock fetchAtrReset() { return fetchAtr(); }
    @Override public void close() { }
}
