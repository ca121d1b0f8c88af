/*
 * Implements AppUtils by passing each logging call to the matching static DebugLog2 method.
 */
package unnamed;

public class DebugLogAdapter implements AppUtils {
    @Override
    public void debug(String tag, String message) {
        DebugLog2.debug(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        DebugLog2.info(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        DebugLog2.warn(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable e) {
        // Goes to error2, the DebugLog2 overload that keeps the throwable.
        DebugLog2.error2(tag, message, e);
    }
}
