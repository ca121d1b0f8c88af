package unnamed;

/*
 * Clock backed by the system time.
 */
public class SystemTimeClock implements Clock {
    @Override
    public long now() {
        // Wall-clock epoch milliseconds. This can jump when the device clock is changed.
        return System.currentTimeMillis();
    }
}
