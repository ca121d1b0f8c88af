/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into PowerState events for its PowerSensor, passing one
 * on only when the plug type or the whole percentage changes.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import unnamed.DebugLog;

public class PowerReceiver extends BroadcastReceiver {

    public PowerReceiver(PowerSensor sensor) {
        this.sensor = sensor;
    }

    private PowerSensor sensor;
    private PowerState lastState;

    @Override
    public void onReceive(Context context, Intent intent) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage: level 37 of scale 50 gives 74, and a missing level gives 0.
        int percent = level * 100 / scale;
        PowerState state = new PowerState(percent, plugged);

        // only log to sensors if the state has changed
        if (lastState == null || lastState.getPlugged() != state.getPlugged() || Math.abs(lastState.getPercentage() - state.getPercentage()) >= 1) {
            lastState = state;
            DebugLog.debug("PowerReceiver", "Power state: " + describePower(plugged) + ", percentage: " + percent);
            sensor.notifyListeners(System.currentTimeMillis(), state);
        }
    }

    /**
     * Any plug value other than AC or USB, including 0, is described as on battery.
     */
    private String describePower(int power) {
        switch (power) {
        case BatteryManager.BATTERY_PLUGGED_AC:
            return "on AC power";
        case BatteryManager.BATTERY_PLUGGED_USB:
            return "on USB power";
        default:
            return "on battery";
        }
    }
}
