// Stand-in for the Mato acceleration SDK (can't be had here): the reporter left after the environment stops; it sends nothing.
package unnamed;

public final class StatusReporter extends ErrorReporter {
}
