// Stand-in for the library type crypto.core.IterationCounter: a counter a loop leaves its round count in.
package crypto.core;

public class IterationCounter {
	public int count;
}
