package unnamed;

/**
 * Source of the current time in milliseconds
 *
 */
public interface Clock2 {
    /**
     * Milliseconds. Callers depend only on this method, so another implementation can stand in for
     * SystemClock.
     */
    public long getTimeMillis();
}
