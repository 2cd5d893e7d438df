// Stand-in for the scrambled library timer core.util.StopWatch.
package core.util;

/** Measures wall time in milliseconds from construction or the last start(). */
public class StopWatch {
	private long startNanos = System.nanoTime();

	public void start() {
		startNanos = System.nanoTime();
	}

	/** Milliseconds since the start. */
	public long elapsed() {
		return (System.nanoTime() - startNanos) / 1_000_000L;
	}
}
