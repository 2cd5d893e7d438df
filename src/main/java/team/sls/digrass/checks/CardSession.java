package team.sls.digrass.checks;

import app.crypto.ByteBlock;

import app.card.DCheck;
import app.card.SecureChannel;
import app.ixbevio.IxbeVioSession;
import card.applet.CardApplet;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import team.sls.digrass.CardEmulationManager;

/**
 * Wraps a CardEmulationManager around a CardApplet and reads or drives it through CheckManager's
 * VR server settings.
 */
public class CardSession {
    private CheckManager checkManager;
    public CardEmulationManager emulationManager;

    public CardSession(CheckManager checkManager) {
        this.checkManager = checkManager;
        this.emulationManager = new CardEmulationManager();
        this.emulationManager.setCardEmulator(createCardApplet());
        // AIDs are registered as hex strings. The F9 AID, used for other AIDs, is also the one
        // that readAsn, readAmount and readCheckList select.
        this.emulationManager.setPaymentAids(Arrays.asList(new ByteBlock("325041592E5359532E4444463031").toHex(0), new ByteBlock("A000000487 F8 01").toHex(0)));
        this.emulationManager.setOtherAids(Arrays.asList(new ByteBlock("A000000487 F9 01").toHex(0)));
    }

    private CardApplet createCardApplet() {
        CardApplet virtualCard = new CardApplet();
        virtualCard.addPackage(new SecureChannel(virtualCard));
        return virtualCard;
    }

    public void resetSession() {
        // Installs a new applet, dropping the previous emulator's state.
        this.emulationManager.setCardEmulator(createCardApplet());
    }

	@SneakyThrows
	public void loadCheckBooks(ByteBlock asn) {
		ByteBlock readerName = ByteBlock.empty();
		// Each call makes a new 10-byte random reader name and password, sent as 20 hex characters.
		readerName.appendRandom(10);
		String readerNameHex = readerName.toHex();

		ByteBlock readerPassword = ByteBlock.empty();
		readerPassword.appendRandom(10);
		String readerPasswordHex = readerPassword.toHex();
		
		String vrHost = checkManager.getVrServerHost();
		int vrPort = checkManager.getVrServerPort();
		
		// the reader session stays open while the service handles the request
		try (IxbeVioSession readerSession = new IxbeVioSession(null, emulationManager.getCardEmulator(), vrHost, vrPort, readerNameHex, readerPasswordHex)) {
			checkManager.service.loadCheckBooks(readerNameHex, readerPasswordHex, asn);
		}
	}

    public void setCardState(byte[] cardState) {
        this.emulationManager.setCardState(cardState);
    }

	public ByteBlock readAsn() {
		// A new reader is attached per call, so no selection carries over between reads.
		app.card.CardSession reader = new app.card.CardSession(emulationManager.getCardEmulator());
		reader.select("A000000487 F9 01");
		return reader.getCardInfo();
	}

	public long readAmount() {
		app.card.CardSession reader = new app.card.CardSession(emulationManager.getCardEmulator());
		reader.select("A000000487 F9 01");
		return reader.getBalance();
	}

    public CardApplet getCardApplet() {
        return this.emulationManager.getCardEmulator();
    }

    public byte[] getCardState() {
        return this.emulationManager.getCardState();
    }

	@SneakyThrows
	public void personalize() {
		ByteBlock readerName = ByteBlock.empty();
		readerName.appendRandom(10);
		String readerNameHex = readerName.toHex();

		ByteBlock readerPassword = ByteBlock.empty();
		readerPassword.appendRandom(10);
		String readerPasswordHex = readerPassword.toHex();
		
		String vrHost = checkManager.getVrServerHost();
		int vrPort = checkManager.getVrServerPort();

		// the reader session stays open while the service handles the request
		try (IxbeVioSession readerSession = new IxbeVioSession(null, emulationManager.getCardEmulator(), vrHost, vrPort, readerNameHex, readerPasswordHex)) {
			checkManager.service.personalizeCard(readerNameHex, readerPasswordHex);
		}
	}

	public List<DCheck> readCheckList() {
		app.card.CardSession reader = new app.card.CardSession(emulationManager.getCardEmulator());
		// Signed records are read with CheckManager's key before the PIN select, then all records
		// are returned.
		reader.setServiceKey(CheckManager.keyIndex, CheckManager.serviceKey);
		reader.select("A000000487 F9 01");
		return reader.readAllRecords(false);
	}
}
