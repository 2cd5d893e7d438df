// Stand-in for the library type core.util.log.LogSink: where a card channel may send its trace.
// The project only declares a field of this type and never calls it.
package core.util.log;

public interface LogSink {
}
