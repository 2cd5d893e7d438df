package app.ixbevio;

import app.crypto.ByteBlock;
import app.crypto.Check;

/** A response APDU: data followed by the status word. */
public class ApduResponse implements Cloneable {
	/** verify mode bit: a success status (9000) is accepted. */
	public static final int ACCEPT_SUCCESS = 1;
	/** verify mode bit: any other status is accepted too (the reply is passed on as it is). */
	public static final int ACCEPT_ERROR = 2;

	public ByteBlock data;
	/** The status word SW1SW2. */
	public int status;

	public ApduResponse() {
		this(ByteBlock.empty(), 0);
	}

	public ApduResponse(int sw) {
		this(ByteBlock.empty(), sw);
	}

	public ApduResponse(ByteBlock data, int sw) {
		this.data = data;
		this.status = sw & 0xFFFF;
	}

	/** Splits a raw reply into data and the trailing two status bytes. */
	public ApduResponse(byte[] raw) {
		Check.require(raw != null && raw.length >= 2, "APDU response shorter than a status word");
		ByteBlock b = ByteBlock.wrap(raw);
		this.data = b.head(raw.length - 2);
		this.status = (raw[raw.length - 2] & 0xFF) << 8 | (raw[raw.length - 1] & 0xFF);
	}

	public boolean isSuccess() {
		return status == 0x9000;
	}

	/**
	 * Checks the status against the accepted kinds in mode (ACCEPT_SUCCESS, ACCEPT_ERROR): 1 lets
	 * only 9000 through, 3 lets every status through. A rejected status throws a Check carrying it.
	 */
	public void verify(int mode, String label) {
		int kind = isSuccess() ? ACCEPT_SUCCESS : ACCEPT_ERROR;
		if ((mode & kind) == 0) {
			Check e = new Check((label != null ? label + ": " : "") + String.format("SW %04X", status));
			e.status = status;
			throw e;
		}
	}

	/** data followed by the two status bytes. */
	public ByteBlock encode() {
		return data.clone().appendShort(status);
	}

	@Override
	public ApduResponse clone() {
		return new ApduResponse(data.clone(), status);
	}

	@Override
	public String toString() {
		return encode().toHex();
	}
}
