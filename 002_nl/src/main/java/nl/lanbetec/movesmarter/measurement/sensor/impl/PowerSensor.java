package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.PrintStream;

import unnamed.Broadcaster;

/**
 * Keeps its PowerReceiver registered for ACTION_BATTERY_CHANGED while active; registered records
 * whether it is registered.
 */
public class PowerSensor extends Broadcaster {

    public PowerSensor(Context context, PrintStream log) {
        super(context, log);
        receiver = new PowerReceiver(this);
    }

    private boolean registered = false;
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private PowerReceiver receiver;

    @Override
    public synchronized void start(Object... params) {
        if (!registered) {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // right away.
            context.registerReceiver(receiver, batteryFilter);
            registered = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // ignore this exception, it is thrown if the receiver is not registered
            }
            // Cleared even when unregistering threw, so the flag stays in step with the receiver.
            registered = false;
        }
    }
}
