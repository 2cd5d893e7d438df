package app.ixbevio;

/** The tag left the field (or its link broke) while a command was being exchanged. */
public class NfcConnectionLostException extends RuntimeException {
	public NfcConnectionLostException() {
		super("NFC connection lost");
	}
}
