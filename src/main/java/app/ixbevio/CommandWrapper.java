/*
 * Transforms each outgoing command, and each successful response, around the raw transmit in
 * CardChannel.
 */
package app.ixbevio;

public interface CommandWrapper {
	ApduCommand wrapCommand(ApduCommand command);
	ApduResponse wrapResponse(ApduResponse response);
}
