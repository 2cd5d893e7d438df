/*
 * Base for a card connection that sends APDU commands, keeps the latest response with its data and
 * timing, and reports each step to a listener. Subclasses supply the raw transmit, the power
 * checks, ATR fetching and disconnect. The final methods here add optional command wrapping,
 * response verification and listener calls around them. A label set before a command is used for
 * that one command and then cleared.
 */
package app.ixbevio;

import app.crypto.ByteBlock;
import core.util.StopWatch;
import core.util.log.LogSink;

public abstract class CardChannel implements AutoCloseable {
	// Response
	public ApduResponse response = new ApduResponse();
	/**
	 * Mirrors response.data and is reassigned whenever response changes, so both fields describe
	 * the same exchange.
	 */
	public ByteBlock data = response.data;
	public long lastDuration = 0;
	public long totalDuration = 0;
	public ByteBlock lastAtr = new ByteBlock();

	// Utility
	public String label = null;
	protected LogSink transport = null;
	protected CommandWrapper wrapper = null;
	private StopWatch timer = new StopWatch();
	private final String className = CardChannel.class.getName();
	private Listener listener = new NoOpListener();

	protected CardChannel() {}

	public final ApduResponse transceive(ApduCommand command, int acceptMode) {
		return transceiveWrapped(wrapper, command, acceptMode);
	}

	public final ApduResponse transceiveWrapped(CommandWrapper wrapper, ApduCommand command, int acceptMode) {
		// The label applies to one command only; without one, the class name is used in listener
		// calls and verification.
		String commandLabel = label != null ? label : className;
		label = null;

		// Read before wrapping, because the wrapped command replaces the local variable.
		boolean extended = command.extended;

		listener.onCommandLabeled(command, commandLabel);

		// The parameter shadows the field, so a caller may pass another wrapper, or null to send
		// one command unwrapped.
		if (wrapper != null) {
			command = wrapper.wrapCommand(command);
			listener.onCommand(command);
		}

		// Transmit
		timer.start();

		response = transmit(command);

		data = response.data;
		lastDuration = timer.elapsed();
		totalDuration += lastDuration;

		if (wrapper != null) {
			listener.onResponseSimple(response, false);

			// Only a successful response is unwrapped; an error status is kept as transmitted.
			if (response.isSuccess()) {
				response = wrapper.wrapResponse(response);
				data = response.data;
			}
		}

		listener.onResponse(response, lastDuration, extended);

		// Verification comes after the listener has seen the response, so a rejected response is
		// still reported.
		response.verify(acceptMode, commandLabel);

		return response;
	}

	public final ApduResponse transceiveOnce(ApduCommand command) {
		return transceive(command, ApduResponse.ACCEPT_SUCCESS);
	}

	public abstract boolean waitUntilPowered(int timeoutSeconds);

	public abstract ApduResponse transmit(ApduCommand command);

	public abstract boolean waitUntilUnpowered(int timeoutSeconds);

	public abstract boolean isPowered();

	public final void resetSession() {

		listener.onStart();

		disconnect();
	}

	protected abstract void disconnect();

	public final ByteBlock getAtr() {

		listener.onBeforeReset();

		lastAtr = fetchAtr();

		listener.onAtr(lastAtr);

		return lastAtr;
	}

	protected abstract ByteBlock fetchAtr();

	public final ByteBlock getAtrReset() {

		listener.onAfterReset();

		lastAtr = fetchAtrReset();

		listener.onAtr(lastAtr);

		return lastAtr;
	}

	protected abstract ByteBlock fetchAtrReset();

	private interface Listener {
		void onStart();
		void onAtr(ByteBlock atr);
		void onCommand(ApduCommand command);
		void onCommandLabeled(ApduCommand command, String label);
		void onResponse(ApduResponse response, long durationMillis, boolean extended);
		void onResponseSimple(ApduResponse response, boolean extended);
		void onBeforeReset();
		void onAfterReset();
	}

	private static class NoOpListener implements Listener {
		@Override
		public void onStart() {}

		@Override
		public void onAtr(ByteBlock atr) {}

		@Override
		public void onCommand(ApduCommand command) {}

		@Override
		public void onCommandLabeled(ApduCommand command, String label) {}

		@Override
		public void onResponse(ApduResponse response, long durationMillis, boolean extended) {}

		@Override
		public void onResponseSimple(ApduResponse response, boolean extended) {}

		@Override
		public void onBeforeReset() {}

		@Override
		public void onAfterReset() {}
	}
}
