/*
 * Keeps NFC reader mode on while started, turning it off and on again as the adapter powers down
 * and up. Each discovered tag is handed to a callback on its own thread. start() may not be called
 * again until stop() has run.
 */
package app.ixbevio;

import android.app.Activity;
import android.nfc.Tag;

import app.crypto.Check;

public class NfcTagReader {
	private ReaderModeController readerMode;
	private AdapterStateReceiver stateReceiver;
	private TagCallback callback;
	private boolean started = false;

	public NfcTagReader(Activity activity) {
		readerMode = new ReaderModeController(activity);
		stateReceiver = new AdapterStateReceiver(activity);

		stateReceiver.setOnPowerOn(() -> {
			if (started) {
				readerMode.enableReaderMode(this::readTag);
			}
		});

		stateReceiver.setOnPowerOff(() -> {
			if (started) {
				readerMode.disableReaderMode();
			}
		});
	}

	private void readTag(Tag tag) {
		Thread thread = new Thread(() -> {
			// The card is closed when this block ends, so the callback must finish with the
			// channel before onTag returns. Failures from attach or getAtr go to onError.
			try (NfcCard card = new NfcCard()) {
				card.attach(tag);
				card.withLabel("").getAtr();

				try {
					callback.onTag(card);
				} catch (Throwable ignored) {}
			} catch (Throwable e) {
				try {
					callback.onError(e);
				} catch (Throwable ignored) {}
			}
		});

		thread.start();
	}

	public synchronized void start(TagCallback callback) {
		Check.require(!started, "Already started");

		this.callback = callback;
		stateReceiver.register();
		readerMode.enableReaderMode(this::readTag);

		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}

		stateReceiver.unregister();
		readerMode.disableReaderMode();

		started = false;
	}

	public interface TagCallback {
		void onTag(CardChannel channel);
		void onError(Throwable e);
	}
}
