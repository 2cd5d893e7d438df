/*
 * Entry point for host card emulation. Each command APDU from an NFC reader is handed to
 * App.processApdu. Any failure is turned into an error ApduResponse that carries the message.
 * After each command that reaches App, finishApdu restarts the handler's timeout.
 */
package team.sls.digrass;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import app.crypto.ByteBlock;

import app.ixbevio.ApduResponse;

public class EmulationService extends HostApduService {// для реализации контактлесс режима
    private App app;
    @Override
    public final void onCreate() {
        super.onCreate();
        this.app = (App) this.getApplication();
    }

    @Override
    public final void onDeactivated(int reason) {
    }

    @Override
    public final byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // Without App, the error reply is encoded directly. The finally block below is not reached
        // on this path.
        if (app == null) {
           ByteBlock err = ByteBlock.empty();
           err.appendString("App is not set");
           return new ApduResponse(err, 0x6900).encode().toByteArray();
        }
        try {
            return app.processApdu(commandApdu);
        } catch (Throwable e) {
            ByteBlock err = ByteBlock.empty();
            err.appendString("Error: "+e.toString());
            return new ApduResponse(err, 0x6900).encode().toByteArray();
        } finally {
            // Runs after both a normal reply and an error reply.
            app.finishApdu();// перезапускает таймаут
        }
    }

}
