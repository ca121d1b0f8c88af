package unnamed;

/*
 * Provides the current time in a platform independent way.
 */
public interface Clock {
    /**
     * SystemTimeClock returns milliseconds since the epoch.
     */
    long now();
}
