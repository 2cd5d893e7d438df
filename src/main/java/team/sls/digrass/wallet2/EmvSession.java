package team.sls.digrass.wallet2;

import app.crypto.ByteBlock;
import core.Pair;
import lib.base.crypto.sign.SignatureVerifier;

import java.util.Arrays;

import digrass.secure.SecureChannel;
import app.peltador.PeltaDorService;
import app.ixbevio.IxbeVioSession;
import card.applet.CardApplet;
import emv.session.AbstractTerminalSession;
import emv.session.EmvCardSession;
import app.state.ApduContext;

import team.sls.digrass.CardEmulationManager;
import team.sls.digrass.wallet.DataSigner;

/**
 * Holds the emulated card kernel and the card emulation manager, and runs the personalization and
 * EMV exchange for the wallet card. Code elsewhere reaches the manager through the public
 * emulationManager field to set listeners and toggle emulation.
 */
public class EmvSession {

    private PeltaDorService apiClient =
            new PeltaDorService("https://test.example/EmvDigrass");

    public CardEmulationManager emulationManager = new CardEmulationManager();

    /**
     * Installs a fresh kernel, then registers the application IDs the card answers to, split
     * into payment and other lists.
     */
    public EmvSession() {
        emulationManager.setCardEmulator(createKernel());
        emulationManager.setPaymentAids(Arrays.asList(
                new ByteBlock("325041592E5359532E4444463031").toHex(0),
                new ByteBlock("A000000487 F8 01").toHex(0)));
        emulationManager.setOtherAids(Arrays.asList(
                new ByteBlock("A000000487 F9 01").toHex(0)));
    }

    /**
     * personalizeCard and setOrderNumber look up an instance by AID and cast it to SecureChannel,
     * so that package must stay registered here.
     */
    private CardApplet createKernel() {
        CardApplet kernel = new CardApplet();
        kernel.addPackage(new SecureChannel(kernel));
        kernel.addPackage(new EmvCardSession(kernel));
        return kernel;
    }

    /**
     * Opens a reader session, personalizes the card, installs the verifier's certificate, then
     * runs an EMV session and returns the card number from two of its data objects.
     */
    public ByteBlock personalizeCard(ByteBlock phoneHash,
                                     SignatureVerifier verifier,
                                     DataSigner signer) {
        try {
            // Each nonce is 10 random bytes, so 20 hex characters. The same pair goes to both the
            // reader session and personalize.
            ByteBlock userNonceBytes = ByteBlock.empty();
            userNonceBytes.appendRandom(10);
            String userNonce = userNonceBytes.toHex();

            ByteBlock cardNonceBytes = ByteBlock.empty();
            cardNonceBytes.appendRandom(10);
            String cardNonce = cardNonceBytes.toHex();

            Pair<String, Integer> host = apiClient.getVrHost();

            // The reader session is closed as soon as personalize returns or throws, before the
            // terminal session starts.
            try (
                    IxbeVioSession vr = new IxbeVioSession(null, emulationManager.getCardEmulator(), host.first, host.second,
                            userNonce, cardNonce)) {
                apiClient.personalize(phoneHash, verifier.getPublicKey(), signer, userNonce, cardNonce);
            }

            // Lookup uses the same AID as the payment list and selectApplicationHex, so all three
            // must stay in step.
            SecureChannel card = (SecureChannel) emulationManager.getCardEmulator().
                    findInstanceByAid(ByteBlock.fromHex("A000000487 F8 01"));
            card.setCertificate(verifier.getCertificate());

            AbstractTerminalSession termSession = new ApduContext(emulationManager.getCardEmulator());
            termSession.selectApplicationHex("A000000487 F8 01");
            termSession.initializeSession();

            // EMV tags 5A (application PAN) and 5F34 (PAN sequence number), joined in that order.
            return ByteBlock.concat(new ByteBlock[]{
                    termSession.dataObjects.get(0x5A), termSession.dataObjects.get(0x5F34)});
        } catch (Throwable t) {
            // Rethrows any throwable unchanged, including checked ones. The throw keyword only
            // satisfies the compiler, because sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Replaces the kernel, so a certificate or order number set on the previous instance is gone.
     * The AID lists are kept.
     */
    public void reset() {
        emulationManager.setCardEmulator(createKernel());
    }

    /**
     * Callers pass the last order number from the balance info here.
     */
    public void setOrderNumber(long orderNumber) {
        SecureChannel card = (SecureChannel) emulationManager.getCardEmulator().
                findInstanceByAid(ByteBlock.fromHex("A000000487 F8 01"));
        card.setOrderNumber(orderNumber);
    }

    public void setCardState(byte[] cardState) {
        emulationManager.setCardState(cardState);
    }

    public byte[] getCardState() {
        return emulationManager.getCardState();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates as is.
        throw (T) thrown;
    }

}
