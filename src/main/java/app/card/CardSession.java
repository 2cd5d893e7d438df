package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

import java.util.ArrayList;
import java.util.List;

import static app.card.SecureChannel.*;

/**
 * Terminal side of the cheque applet (SecureChannel has the command set) over a card channel: an
 * NFC card, another phone's emulated card, or an in-process CardApplet. Every step fails with a
 * Check, carrying the card's status word where the card refused.
 */
public class CardSession {
    public CardChannel channel;
    private int keyIndex;
    private ByteBlock serviceKey, sessionKey;
    private CardCertificate certificate;

    public CardSession() {
    }

    public CardSession(CardChannel channel) {
        this.channel = channel;
    }

    private ByteBlock send(int ins, int p1p2, ByteBlock data) {
        return channel.transceive(new ApduCommand(CLA, ins, p1p2 >> 8, p1p2, data, 256), ApduResponse.ACCEPT_SUCCESS).data;
    }

    private static ByteBlock hash(ByteBlock a, ByteBlock b) {
        return new HashComputer().compute(ByteBlock.concat(a, b));
    }

    private SignatureVerifier cardVerifier() {
        Check.require(certificate != null, "Card certificate not loaded");
        return new SignatureVerifier(new SigningAlgorithm()).setPublicKey(certificate.publicKey);
    }

    /** The service key that signs card and terminal certificates, and its index. */
    public void setServiceKey(int keyIndex, ByteBlock key) {
        this.keyIndex = keyIndex;
        this.serviceKey = key;
    }

    /** The terminal's private key, the one its ValidatorCertificate certifies. */
    public void setSessionKey(ByteBlock privateKey) {
        this.sessionKey = privateKey;
    }

    public void select(String aidHex) {
        channel.transceive(new ApduCommand(0x00, 0xA4, 0x04, 0x00, ByteBlock.fromHex(aidHex), 256), ApduResponse.ACCEPT_SUCCESS);
        certificate = null;
    }

    /** Reads the card certificate; a card whose certificate the service key does not verify is refused. */
    public void loadCardCertificate() {
        CardCertificate c = new CardCertificate().parse(send(GET_DATA, CERTIFICATE, null));
        Check.require(serviceKey != null && c.keyIndex == keyIndex
                && c.verify(new SignatureVerifier(new SigningAlgorithm()).setPublicKey(serviceKey)), "Card certificate is not valid");
        certificate = c;
    }

    /** Hands the terminal's certificate to the card, which checks it with the service key. */
    public void verifyCertificate(ValidatorCertificate validatorCertificate) {
        send(VERIFY_CERTIFICATE, 0, validatorCertificate.encode());
    }

    public void performMutualAuthenticate() {
        Check.require(sessionKey != null, "Terminal key not set");
        ByteBlock rc = send(GET_CHALLENGE, 0, null);
        ByteBlock rt = ByteBlock.empty().appendRandom(16);
        ByteBlock signature = new SignatureVerifier(new SigningAlgorithm()).setPrivateKey(sessionKey).sign(hash(rc, rt));
        ByteBlock cardSignature = send(MUTUAL_AUTHENTICATE, 0, ByteBlock.concat(rt, signature));
        Check.require(cardVerifier().verify(hash(rt, rc), cardSignature), "Card authentication failed");
    }

    /** Takes cheques for amount from the card, each checked against the card's key. */
    public List<DCheck> readSignedRecords(long amount, long timeMs) {
        SignatureVerifier verifier = cardVerifier();
        List<DCheck> checks = new ArrayList<>();
        for (long left = amount; left > 0; left -= checks.get(checks.size() - 1).amount) {
            DCheck d = new DCheck().parse(send(ISSUE, 0, ByteBlock.fromLong(left, 8).append(ByteBlock.fromLong(timeMs, 8))));
            Check.require(d.verify(verifier) && d.amount > 0 && d.amount <= left, "Wrong check from the card");
            checks.add(d);
        }
        return checks;
    }

    /** The balance the card's cheque books still hold. */
    public long getBalance() {
        return send(GET_DATA, BALANCE, null).getLong(0);
    }

    /** The card's ASN (application serial number). */
    public ByteBlock getCardInfo() {
        return send(GET_DATA, ASN, null);
    }

    /** Every cheque the card issued; erase empties the card's log afterwards. */
    public List<DCheck> readAllRecords(boolean erase) {
        List<DCheck> checks = new ArrayList<>();
        for (int i = 0, n = send(GET_DATA, RECORD_COUNT, null).getInt(0); i < n; i++)
            checks.add(new DCheck().parse(send(READ_RECORD, i, null)));
        if (erase)
            send(ERASE_RECORDS, 0, null);
        return checks;
    }
}
