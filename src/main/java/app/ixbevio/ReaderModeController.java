/*
 * Turns Android NFC reader mode on and off for one activity, polling NFC-A tags only and skipping
 * the NDEF check.
 */
package app.ixbevio;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

public class ReaderModeController {
	private Activity activity;
	private NfcAdapter adapter;

	public ReaderModeController(Activity activity) {
		this.activity = activity;
		// Null on a device without NFC, in which case both enable and disable do nothing.
		this.adapter = NfcAdapter.getDefaultAdapter(activity);
	}

	public void disableReaderMode() {
		if (adapter == null) {
			return;
		}

		adapter.disableReaderMode(activity);
	}

	public void enableReaderMode(NfcAdapter.ReaderCallback cb) {
		enableReaderModeWithPresence(cb, 1000);
	}

	public void enableReaderModeWithPresence(NfcAdapter.ReaderCallback cb, int presenceCheckDelayMs) {
		if (adapter == null) {
			return;
		}

		if (cb == null) {
			return;
		}

		Bundle options = new Bundle();
		// The default of 1000 ms sets how often the platform checks that the tag is still present.
		options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelayMs);

		int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
		adapter.enableReaderMode(activity, cb, flags, options);
	}
}
