/*
 * These tests run the cheque protocol end to end. An issuer personalises a card and loads cheque
 * books onto it, once through the virtual-reader link and once by direct calls. A terminal session
 * then selects the applet, loads the card certificate, verifies it and authenticates before it
 * asks for signed cheques. The second test shows what happens when those steps fail or are
 * skipped: a foreign issuer key makes loading the certificate fail, and reading without
 * authentication is refused and leaves no records.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.IxbeVioSession;
import card.applet.CardApplet;
import java.util.List;
import lib.base.crypto.sign.SignatureVerifier;
import org.junit.Test;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;
import stub.server.ChequeCardIssuer;
import stub.server.VirtualReaderHost;

/** The cheque protocol between a terminal (CardSession) and a cheque card (an in-process CardApplet). */
public class CardSessionTest {
    /**
     * The 0x0D given to the issuer is the same key number under which terminal() registers the
     * service key, so the terminal checks certificates against this issuer's key.
     */
    private final ChequeCardIssuer issuer = new ChequeCardIssuer(new SignatureVerifier(new SigningAlgorithm()).generateKeys(), 0x0D);
    /**
     * Its public key goes into the validator certificate, and its private key becomes the session
     * key, so both sides of mutual authentication use one pair.
     */
    private final SignatureVerifier terminalKey = new SignatureVerifier(new SigningAlgorithm()).generateKeys();
    /**
     * A random 32-byte terminal address; its hash is expected in the data of the second cheque
     * issued.
     */
    private final ByteBlock terminalAddress = ByteBlock.empty().appendRandom(32);

    /**
     * The restored card must carry the same SecureChannel package, or findInstanceByAid would find
     * nothing after restore.
     */
    private static CardApplet newCard() {
        CardApplet card = new CardApplet();
        card.addPackage(new SecureChannel(card));
        return card;
    }

    /**
     * The applet is selected here, before the protocol steps each test then calls.
     */
    private CardSession terminal(CardApplet card, ByteBlock serviceKey) {
        CardSession session = new CardSession(card);
        session.setServiceKey(0x0D, serviceKey);
        session.setSessionKey(terminalKey.getPrivateKey());
        session.select("A000000487 F9 01");
        return session;
    }

    @Test
    public void terminalTakesChequesFromCardPersonalisedOverVirtualReader() throws Exception {
        CardApplet card = newCard();
        ByteBlock asn;
        // Resources close in reverse order, so the link sends BYE and stops before the VR host
        // shuts down, and the card state is final before the snapshot.
        try (VirtualReaderHost vr = new VirtualReaderHost(0);
             IxbeVioSession link = new IxbeVioSession(null, card, "127.0.0.1", vr.getPort(), "reader", "pw")) {
            asn = issuer.personalize(vr.reader("reader"));
            issuer.loadCheckBook(vr.reader("reader"), 1000);
            issuer.loadCheckBook(vr.reader("reader"), 500);
        }
        CardApplet restored = newCard();
        // Restoring into a fresh applet checks that the personalisation and both books survive a
        // snapshot.
        restored.restore(card.snapshot(), 0);

        CardSession session = terminal(restored, issuer.issuerKey.getPublicKey());
        assertEquals(asn, session.getCardInfo());
        assertEquals(1500, session.getBalance());
        session.loadCardCertificate();
        session.verifyCertificate(new ValidatorCertificate().parse(issuer.validatorCertificate(terminalAddress, terminalKey.getPublicKey())));
        session.performMutualAuthenticate();
        // 1200 spans both books: 1000 from the first and 200 from the second, which leaves 1500 -
        // 1200 = 300.
        List<DCheck> cheques = session.readSignedRecords(1200, 42L);

        assertEquals(2, cheques.size());
        assertEquals(1000 + 200, cheques.get(0).amount + cheques.get(1).amount);
        assertEquals(new lib.base.crypto.hash.HashComputer().compute(terminalAddress), cheques.get(1).data);
        assertEquals(42L, cheques.get(0).timeMs);
        assertEquals(300, session.getBalance());
        assertEquals(cheques.get(1).encode(), session.readAllRecords(false).get(1).encode());
        // Bearer cheques on the card itself, then more than is left
        SecureChannel applet = (SecureChannel) restored.findInstanceByAid(SecureChannel.INSTANCE_AID);
        // 250 of the remaining 300 leaves 50, so asking for 51 next is refused with 0x6A84.
        assertEquals(250, applet.fetchEntries(250, 43L).get(0).amount);
        assertEquals(0x6A84, assertThrows(Check.class, () -> applet.fetchEntries(51, 44L)).status);
    }

    @Test
    public void refusesCardWhoseCertificateDoesNotVerifyAndUnauthenticatedIssue() {
        CardApplet card = newCard();
        issuer.personalize(card);
        issuer.loadCheckBook(card, 100);

        CardSession other = terminal(card, new SignatureVerifier(new SigningAlgorithm()).generateKeys().getPublicKey());
        Check refused = assertThrows(Check.class, other::loadCardCertificate);
        assertTrue(refused.getMessage().contains("not valid"));

        CardSession session = terminal(card, issuer.issuerKey.getPublicKey());
        session.loadCardCertificate();
        // With the certificate loaded but no verification or mutual authentication, signing is
        // refused with 0x6982, and the next line shows no record was written.
        assertEquals(0x6982, assertThrows(Check.class, () -> session.readSignedRecords(10, 1L)).status);
        assertEquals(0, session.readAllRecords(false).size());
    }
}
