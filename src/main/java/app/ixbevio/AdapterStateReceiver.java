/*
 * Listens for NFC adapter state broadcasts and runs the callback set for the reported state. No
 * callback fires until register() is called, and unregister() stops delivery. The setters return
 * the receiver so they can be chained before registering.
 */
package app.ixbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import app.crypto.Check;

public final class AdapterStateReceiver extends BroadcastReceiver {
	private Runnable onPowerOff;
	private Runnable onTurningOff;
	private Runnable onTurningOn;
	private Runnable onPowerOn;
	private Context context;

	public AdapterStateReceiver(Context context) {
		this.context = context;
	}

	public AdapterStateReceiver setOnPowerOff(Runnable onPowerOff) {
		this.onPowerOff = onPowerOff;
		return this;
	}

	public void register() {
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		context.registerReceiver(this, filter);
	}

	public AdapterStateReceiver setOnPowerOn(Runnable r) {
		this.onPowerOn = r;
		return this;
	}

	public void unregister() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so
		// swallowing it lets unregister() be called more than once.
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException ignored) {}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action == null) {
			return;
		}

		if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
			// A missing extra reads as 0, which matches none of the four adapter states and so
			// reaches the default branch.
			int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 0);

			Runnable runnable = null;

			switch (state) {
				case NfcAdapter.STATE_OFF:
					runnable = onPowerOff;
					break;

				case NfcAdapter.STATE_ON:
					runnable = onPowerOn;
					break;

				case NfcAdapter.STATE_TURNING_OFF:
					runnable = onTurningOff;
					break;

				case NfcAdapter.STATE_TURNING_ON:
					runnable = onTurningOn;
					break;

				default:
					Check.fail("Wrong NFC Adapter State (" + state + ")");
					break;
			}

			// States whose callback is unset are ignored.
			if (runnable == null) {
				return;
			}

			runnable.run();
		}
	}
}
