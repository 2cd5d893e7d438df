package app.crypto;

/**
 * The project's one unchecked error, with assertion helpers that throw it. {@code status} is an ISO 7816
 * status word for card code (0 when none was given); {@code code} is a server error code (0 when none).
 */
public class Check extends RuntimeException
{
	/** Status word the card side answers with (e.g. 0x6A82). */
	public int status;
	/** Error code of a server reply (see ErrorMessages). */
	public int code;

	public Check() { super(); }
	public Check(String message) { super(message); }
	public Check(Throwable cause) { super(cause); }
	public Check(String message, Throwable cause) { super(message, cause); }
	/** A card error with status word sw. */
	public Check(int sw) { super(String.format("SW %04X", sw)); this.status = sw; }
	/** A server error with its error code. */
	public Check(int code, String message) { super(message); this.code = code; }

	public static void require(boolean condition, String message) { if (!condition) throw new Check(message); }
	public static void require(boolean condition) { require(condition, "Requirement failed"); }
	/** Fails with 6985 (conditions of use not satisfied). */
	public static void state(boolean condition) { that(condition, 0x6985); }
	/** Fails with status word sw. */
	public static void that(boolean condition, int sw) { if (!condition) throw new Check(sw); }

	public static Check fail(String message) { throw new Check(message); }
	public static Check fail(int sw) { throw new Check(sw); }

	/** Rethrows t unchanged when unchecked, else wrapped in a Check. */
	public static Check propagate(Throwable t) {
		if (t instanceof RuntimeException) throw (RuntimeException) t;
		if (t instanceof Error) throw (Error) t;
		throw new Check(t);
	}
}
