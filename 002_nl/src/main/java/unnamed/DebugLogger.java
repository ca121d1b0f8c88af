/*
 * Adapts the Logger interface to the static DebugLog calls, passing the sender as the tag; only
 * error forwards a throwable.
 */
package unnamed;

public class DebugLogger implements Logger {
    @Override
    public void debug(String sender, String message) {
        DebugLog.debug(sender, message);
    }

    @Override
    public void info(String sender, String message) {
        DebugLog.info(sender, message);
    }

    @Override
    public void warn(String sender, String message) {
        DebugLog.warn(sender, message);
    }

    @Override
    public void error(String sender, String message, Throwable throwable) {
        DebugLog.error(sender, message, throwable);
    }
}
