/*
 * Reads the device accelerometer through SensorManager and, for each reading, scales the three
 * axes to a unit vector, keeps running sums, and computes a deviation of the magnitude from
 * gravity and the angle turned since the previous reading. start registers this object as the
 * sensor listener and stop removes it, so onSensorChanged feeds processSample only between those
 * calls. Results stay in fields and go to the optional log as CSV rows under the header written by
 * the constructor; nothing here is passed to listeners.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.io.PrintStream;
import java.util.Locale;

import unnamed.Broadcaster;

public class AccelerationSensor extends Broadcaster implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor accelerometer;

    public AccelerationSensor(Context context, PrintStream log) {
        super(context, log);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer, and hasAccelerometer
        // reports exactly that null check.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (log != null) {
            log.printf(Locale.ENGLISH, "Time, X, Y, Z, Magnitude, Degrees%n");
        }
    }

    public boolean hasAccelerometer() {
        if (accelerometer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Running totals since construction; nothing resets them, so a stop followed by start keeps
     * adding to the same sums.
     */
    private int sampleCount = 0;
    private double sumX = 0, sumY = 0, sumZ = 0, sumDeviation = 0, sumSquaredDeviation = 0, lastX = 0, lastY = 0, lastZ = 0, lastDeviation = 0, lastSample = 0, angle = 0;
    private long lastTime = 0;
    private boolean registered = false;

    final double magnitude(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Each call divides by the magnitude to get a unit vector, e.g. (0, 3, 4) has magnitude 5 and
     * becomes (0, 0.6, 0.8), and adds that vector to the sums.
     */
    void processSample(double rawX, double rawY, double rawZ) {
        double magnitude = magnitude(rawX, rawY, rawZ);

        // make sure magnitude is not zero to avoid dividing by zero
        if (magnitude == 0) {
            magnitude = 0.001;
        }

        double currentGravity = 9.81;

        // TODO Implement gravity magnitude derivation from lpf(magnitude)
        // TODO investigate behaviour when sampling at different rates

        long currentTime = System.currentTimeMillis();

        // normalize all values
        double normX = rawX / magnitude;
        double normY = rawY / magnitude;
        double normZ = rawZ / magnitude;

        // A magnitude of 1.0 gives a deviation of 0, and a magnitude of 1.1 gives about 0.981.
        double deviation = magnitude * currentGravity - currentGravity;

        sampleCount++;
        sumX += normX;
        sumY += normY;
        sumZ += normZ;
        sumDeviation += deviation;
        // estimate mean by adding the difference with the previous estimate to the new deviation
        sumSquaredDeviation += Math.pow(deviation - sumDeviation / sampleCount, 2);

        // lastTime is 0 only before the first sample, so the angle and the log row start from the
        // second reading, when a previous unit vector exists.
        if (lastTime > 0) {
            double dotproduct = lastX * normX + lastY * normY + lastZ * normZ;
            // Rounding can push the dot product of two unit vectors just outside [-1, 1], where
            // Math.acos returns NaN; clamping keeps the angle defined.
            if (dotproduct > 1) {
                dotproduct = 1;
            } else if (dotproduct < -1) {
                dotproduct = -1;
            }
            // Converts radians to degrees: a dot product of 0 gives 90 and a dot product of 1
            // gives 0.
            angle = Math.acos(dotproduct) * 180 / Math.PI;

            if (log != null)
                log.printf(Locale.ENGLISH, "%d,%f,%f,%f,%f,%f%n", System.currentTimeMillis(), normX, normY, normZ, magnitude, angle);
        }

        lastX = normX;
        lastY = normY;
        lastZ = normZ;
        lastDeviation = deviation;
        lastTime = currentTime;
    }

    @Override
    public synchronized void start(Object... params) {
        // Through the registered flag, repeated start calls register the listener only once, and
        // stop unregisters only when registered.
        if (!registered) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            // TODO sensor accuracy should be measured and recorded
        }
        registered = true;
    }

    @Override
    public synchronized void stop() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // TODO Ignored at the moment
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0], values[1] and values[2] are the X, Y and Z acceleration of the event.
        processSample(event.values[0], event.values[1], event.values[2]);
    }

}
