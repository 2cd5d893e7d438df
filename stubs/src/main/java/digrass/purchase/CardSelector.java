// Stand-in for the library type digrass.purchase.CardSelector: reads the number (PAN, tag 5A) of a contactless bank
// card the way a terminal does: SELECT PPSE, SELECT the first listed application, GET PROCESSING OPTIONS and its
// records (through the emv.session.AbstractTerminalSession stand-in).
package digrass.purchase;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.CardChannel;
import emv.session.AbstractTerminalSession;

public class CardSelector {
	private final CardChannel card;

	public CardSelector(CardChannel card) {
		this.card = card;
	}

	/** The card number, or null when the card offers no payment application or no PAN. */
	public ByteBlock selectCard() {
		AbstractTerminalSession session = new AbstractTerminalSession(card, null, null) {};
		try {
			session.selectApplicationHex(AbstractTerminalSession.PPSE);
			ByteBlock aid = session.dataObjects.get(0x4F);
			if (aid == null) return null;
			session.selectApplicationHex(aid.toHex());
			session.initializeSession();
		} catch (Check e) {
			if (e.status == 0) throw e;
			return null; // the card answered with an error status: not a payment card
		}
		return session.dataObjects.get(0x5A);
	}
}
