/*
 * Contract for running a Runnable after a delay given in milliseconds.
 */
package unnamed;

public interface Scheduler {
    public void schedule(Runnable runnable, long delayMillis);
}
