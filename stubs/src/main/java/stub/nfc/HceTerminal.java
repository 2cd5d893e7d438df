// Stands in for an NFC terminal in front of the phone's emulated card: a CardChannel whose commands go to
// the app's EmulationService (HostApduService.processCommandApdu), as the NFC stack would deliver them. pay() goes
// on as a POS terminal and its acquirer do: after the card's ARQC it asks the issuer's host to book the payment.
package stub.nfc;

import android.nfc.cardemulation.HostApduService;

import app.crypto.ByteBlock;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;
import app.state.ApduContext;
import emv.session.AbstractTerminalSession;
import lib.core.codec.TlvReader;
import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;

public class HceTerminal extends CardChannel {
    private final HostApduService service;

    public HceTerminal(HostApduService service) {
        this.service = service;
    }

    @Override
    public ApduResponse transmit(ApduCommand command) {
        return new ApduResponse(service.processCommandApdu(command.toBytes().toByteArray(), null));
    }

    /**
     * A purchase of amount (minor units): reads the card (PPSE, the payment application it names, its records), asks
     * GENERATE AC over the amount and an unpredictable number, then sends the card's answer with that terminal data to
     * the issuer's host at hostUrl ("authorizePayment"), which throws if it refuses. Returns the card's answer (tag 77).
     */
    public ByteBlock pay(String hostUrl, long amount) {
        ApduContext pos = new ApduContext(this);
        pos.selectApplicationHex(AbstractTerminalSession.PPSE);
        pos.selectApplicationHex(pos.dataObjects.get(0x4F).toHex());
        pos.initializeSession();
        ByteBlock terminalData = ByteBlock.fromHex(String.format("%012d", amount)).appendRandom(4);
        ByteBlock ac = new TlvReader(transceive(new ApduCommand(0x80, 0xAE, 0x80, 0x00, terminalData, 256),
                ApduResponse.ACCEPT_SUCCESS).data).find(0x77).value;
        TlvReader answer = new TlvReader(ac);
        new DigrassClient(hostUrl).call("authorizePayment", new ParamMap()
                .setParam("Card Number", ByteBlock.concat(pos.dataObjects.get(0x5A), pos.dataObjects.get(0x5F34)).toHex())
                .setParam("Amount", amount).setParam("Terminal Data", terminalData)
                .setParam("ARQC", answer.find(0x9F26).value).setParam("Order Number", answer.find(0x9F10).value));
        return ac;
    }

    @Override public boolean waitUntilPowered(int timeoutSeconds) { return true; }
    @Override public boolean waitUntilUnpowered(int timeoutSeconds) { return false; }
    @Override public boolean isPowered() { return true; }
    @Override protected void disconnect() { }
    @Override protected ByteBlock fetchAtr() { return ByteBlock.fromHex("3B8080010180"); }
    @Override protected ByteBlock fetchAtrReset() { return fetchAtr(); }
    @Override public void close() { }
}
