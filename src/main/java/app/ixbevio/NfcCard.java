/*
 * Serves an ISO-DEP tag through Android's IsoDep as a CardChannel. attach() takes the tag, and
 * getAtr() connects and marks the card powered; only after that may commands be transmitted. A
 * command equal to the get-UID APDU is answered from the tag id without reaching the card. An
 * optional daemon thread reports when the tag goes away.
 */
package app.ixbevio;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import app.crypto.ByteBlock;
import app.crypto.Check;
import core.util.ThreadUtil;

public class NfcCard extends CardChannel {
	private static final ByteBlock getUidApdu = new ApduCommand(0xff, 0xca, 0, 0,
			ByteBlock.fromHex(""), 256, "GetUID").toBytes();

	private IsoDep isoDep;
	private boolean powered = false;
	private ByteBlock uid = ByteBlock.empty();
	private DetachListener detachListener;
	private BeforeTransmitListener beforeTransmitListener;

	private void closeIsoDep() {
		if (isoDep != null) {
			try {
				isoDep.close();
			} catch (Throwable ignored) {}
		}
	}

	public void attach(Tag tag) {
		closeIsoDep();

		isoDep = IsoDep.get(tag);

		if (detachListener != null) {
			// A timeout of 0 waits with no limit, so this thread polls until the tag is lost, then
			// notifies the listener and clears the uid.
			Thread t = new Thread(() -> {
				if (waitUntilUnpowered(0)) {
					detachListener.onDetached();
					uid = ByteBlock.empty();
				}
			});

			t.setName("cardDetachedChecker");
			t.setDaemon(true);
			t.start();
		}

		uid = ByteBlock.wrap(tag.getId());
	}

	@Override
	public boolean waitUntilPowered(int secondToWait) {
		long endMs;

		// 0 means no deadline; otherwise, for example, 5 seconds sets a deadline 5000 ms from now,
		// checked every 100 ms.
		if (secondToWait == 0) {
			endMs = Long.MAX_VALUE;
		}
		else {
			endMs = System.currentTimeMillis() + 1000 * secondToWait;
		}

		while (!isPowered() && System.currentTimeMillis() < endMs)
			ThreadUtil.sleep(100);

		return isPowered();
	}

	@Override
	public ApduResponse transmit(ApduCommand command) {
		// The powered flag is set only by fetchAtr, so getAtr must run before the first command;
		// isPowered then checks the live connection.
		Check.require(powered, "Card not powered");

		if (!isPowered()) {
			throw new NfcConnectionLostException();
		}

		try {
			if (beforeTransmitListener != null) {
				beforeTransmitListener.onBeforeTransmit();
			}

			// The UID is answered locally instead of being sent to the card
			if (command.toBytes().contentEquals(getUidApdu)) {
				return new ApduResponse(uid, 0x9000);
			}

			else {
				return new ApduResponse(isoDep.transceive(command.toBytes().toByteArray()));
			}
		}

		catch (TagLostException e) {
			throw new NfcConnectionLostException();
		}
		catch (Throwable e) {
			Check.fail("NFC APDU Error: " + e.toString());
		}

		return null;
	}

	@Override
	public boolean waitUntilUnpowered(int secondToWait) {
		long endMs;

		if (secondToWait == 0) {
			endMs = Long.MAX_VALUE;
		}
		else {
			endMs = System.currentTimeMillis() + 1000 * secondToWait;
		}

		while (isPowered() && System.currentTimeMillis() < endMs) {
			ThreadUtil.sleep(100);
		}

		return !isPowered();
	}

	@Override
	public void close() {
		reset();
	}

	public CardChannel withLabel(String label) {
		return this;
	}

	@Override
	public boolean isPowered() {
		if (isoDep == null) {
			return false;
		}

		// Checking power has a side effect: a dropped connection is reconnected when possible.
		if (isoDep.isConnected()) {
			return true;
		}

		else {
			try {
				isoDep.connect();
				return isoDep.isConnected();
			} catch (Throwable e) {
				return false;
			}
		}
	}

	@Override
	protected void disconnect() {
		closeIsoDep();
		powered = false;
	}

	@Override
	protected ByteBlock fetchAtr() {
		Check.require(isoDep != null, "InitTag not called: IsoDep not initialized");

		// Dropping any open connection first makes each fetch start a fresh session.
		disconnect();

		try {
			isoDep.connect();
			isoDep.setTimeout(60000);
			powered = true;
		}

		catch (Throwable e) {
			throw new NfcConnectionLostException();
		}

		byte[] historicalBytes = isoDep.getHistoricalBytes();

		if (historicalBytes.length != 0) {
			// Build an ATR from the historical bytes, ending with the check byte
			ByteBlock historicalBytesBlock = ByteBlock.wrap(historicalBytes);
			ByteBlock atr = ByteBlock.empty();
			atr.reserve(historicalBytesBlock.length() + 4 + 1);

			// The bytes are TS; then T0 with TD1 present and the historical byte count in its low
			// nibble; then TD1 announcing TD2 with protocol T=0; then TD2 giving protocol T=1.
			atr.appendByte(0x3b);
			atr.appendByte(0x80 + historicalBytesBlock.length());
			atr.appendByte(0x80);
			atr.appendByte(0x01);
			atr.append(historicalBytesBlock);

			// The check byte is the XOR of every byte from T0 on. For 2 historical bytes the
			// result is 3B 82 80 01 h1 h2 followed by the check byte, 7 bytes in all.
			int checksum = atr.getByte(1);
			for (int i = 2; i < atr.length(); i++)
				checksum = checksum ^ atr.getByte(i);
			atr.appendByte(checksum);

			return atr;
		}

		else {
			return new ByteBlock();
		}
	}

	@Override
	protected ByteBlock fetchAtrReset() {
		disconnect();
		return fetchAtr();
	}

	public void reset() {
		resetSession();
	}

	public interface BeforeTransmitListener {
		void onBeforeTransmit();
	}

	public interface DetachListener {
		void onDetached();
	}
}
