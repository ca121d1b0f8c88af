/*
 * Base for measurement sources that push timestamped values to registered MeasurementListener
 * objects. Subclasses implement start and stop and call notifyListeners with each observation, and
 * the base keeps the latest value so a late listener can be handed it. The listeners list is also
 * the lock for the list, its cached copy and the last value.
 */
package unnamed;

import android.content.Context;

import java.io.PrintStream;
import java.util.ArrayList;

public abstract class Broadcaster {
    /**
     * Null and zero until the first notifyListeners call, so an earlier replay delivers (0, null).
     */
    private Object lastValue = null;
    private long lastTimestamp = 0;

    protected Context context;
    protected PrintStream log = null;

    private ArrayList<MeasurementListener> listeners = new ArrayList<MeasurementListener>();
    /**
     * Cached clone of listeners used for iteration; every add or remove sets it to null and it is
     * rebuilt lazily.
     */
    private ArrayList<MeasurementListener> listenersCopy = null;

    //
    // broadcaster life cycle
    //

    public Broadcaster(Context context, PrintStream log) {
        this.context = context;
        this.log = log;
    }

    public abstract void start(Object... args);

    public abstract void stop();

    //
    // listener management
    //

    public void addListener(MeasurementListener listener, boolean notifyLastValueFirst) {
        long timestamp;
        Object value;
        synchronized (this.listeners) {
            this.listeners.add(listener);
            timestamp = this.lastTimestamp;
            value = this.lastValue;
            this.listenersCopy = null;
            DebugLog.debug(this.getClass().getSimpleName(), "Added listener, count is now " + this.listeners.size());
        }
        // The replay runs after the lock is released, so the callback never runs while the
        // listeners lock is held.
        if (notifyLastValueFirst) {
            listener.onUpdate(timestamp, value);
        }
    }

    public void removeListener(MeasurementListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
            this.listenersCopy = null;
            DebugLog.debug(this.getClass().getSimpleName(), "Removed listener, count is now " + this.listeners.size());
        }
    }

    private ArrayList<MeasurementListener> snapshotListeners() {
        synchronized (this.listeners) {
            if (this.listenersCopy == null) {
                this.listenersCopy = (ArrayList<MeasurementListener>) this.listeners.clone();
            }
            return this.listenersCopy;
        }
    }

    //
    // monkeying around with listeners
    //

    public void notifyListeners(long timestamp, Object observation) {
        synchronized (this.listeners) {
            this.lastValue = observation;
            this.lastTimestamp = timestamp;
        }
        // Iterates the snapshot outside the lock, so listeners added or removed during a callback
        // take effect from the next notification.
        for (MeasurementListener listener : snapshotListeners()) {
            listener.onUpdate(timestamp, observation);
        }
    }
}
