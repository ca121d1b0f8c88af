package nl.lanbetec.movesmarter.measurement.sensor.impl;

/**
 * A battery reading: the charge in whole percent and the BatteryManager plug type (0 on battery).
 */
public class PowerState {

    private int percentage;
    private int plugged;

    public PowerState(int percentage, int plugged) {
        this.percentage = percentage;
        this.plugged = plugged;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getPlugged() {
        return plugged;
    }
}
