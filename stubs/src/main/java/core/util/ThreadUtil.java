// Stand-in for the scrambled library helper core.util.ThreadUtil.
package core.util;

public final class ThreadUtil {
	private ThreadUtil() {}

	/** Sleeps ms milliseconds; an interrupt ends the sleep early and stays set on the thread. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
