/*
 * Clock2 that reads the wall clock through System.currentTimeMillis.
 */
package unnamed;

public class SystemClock implements Clock2 {
    @Override
    public long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
