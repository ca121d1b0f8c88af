/*
 * Creates and holds the app's sensor broadcasters, handing them out as Broadcaster so callers use
 * start, stop and listeners. The power, accelerometer, GPS and network location sensors are
 * created unconditionally in the public constructor; the activity sensor and the Play Services
 * location sensor are created only when Play Services is available and stay null if their
 * constructor throws RuntimeException. initLocationSensor retries the location sensor later.
 * Per-sensor log files are opened only when file logging is enabled, except the accelerometer log.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.PrintStream;

import nl.lanbetec.movesmarter.measurement.sensor.impl.AccelerationSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.ActivitySensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.GpsLocationSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.GpsSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.NetworkLocationSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.PowerSensor;

public class ObservableSource {
    private Context context;

    /**
     * Shared by the Play Services location sensor and GpsSensor; null when file logging is off.
     */
    private PrintStream gpsLog = null;

    private PowerSensor powerSensor = null;
    private AccelerationSensor accelerometerSensor = null;
    
    private GpsSensor gpsSensor = null;
    private NetworkLocationSensor networkLocationSensor = null;
    private GpsLocationSensor locationSensor = null;
    private ActivitySensor activitySensor = null;

    /**
     * Leaves every sensor null, so hasAccelerometer would throw NullPointerException on an
     * instance made this way.
     */
    protected ObservableSource() {
    }

    public ObservableSource(Context context, LocationManager locationManager) {
        this.context = context;

        // initialise as much as possible
        this.powerSensor = new PowerSensor(this.context, null);
        if (DebugLog.isFileLoggingEnabled()) {
            this.gpsLog = AppUtils.openLogFile("gps", false);
        }

        if  (ActivitySensor.isPlayServicesAvailable(this.context)) {
            DebugLog.info("SensorManager", "ActivitySensor available");
            PrintStream activityLog = null;
            try {
                if (DebugLog.isFileLoggingEnabled()) {
                    activityLog = AppUtils.openLogFile("activity", false);
                }
                this.activitySensor = new ActivitySensor(this.context, activityLog);
            } catch (RuntimeException e) {
                DebugLog.error("SensorManager", "On second thoughts, ActivitySensor not available", e);
                // Only the failed activity sensor was given this stream, so it is closed here.
                if (activityLog != null) {
                    activityLog.close();
                }
            }
        }

        // Opened regardless of the file logging switch, and may be null if AppUtils cannot open
        // it.
        PrintStream accelerometerLog = AppUtils.openLogFile("acc", false);
        this.accelerometerSensor = new AccelerationSensor(this.context, accelerometerLog);

        if (GpsLocationSensor.isPlayServicesAvailable(this.context)) {
            DebugLog.info("SensorManager", "LocationSensor available");
            try {
                // On failure gpsLog is left open because GpsSensor below also writes to it.
                this.locationSensor = new GpsLocationSensor(this.context, this.gpsLog);
            } catch (RuntimeException e) {
                DebugLog.error("SensorManager", "On second thoughts, LocationSensor not available", e);
            }
        }

        PrintStream networkLocationLog = null;
        if (DebugLog.isFileLoggingEnabled()) {
            networkLocationLog =  AppUtils.openLogFile("networklocation", false);
        }
        this.gpsSensor = new GpsSensor(this.context, locationManager, this.gpsLog);
        this.networkLocationSensor = new NetworkLocationSensor(this.context, locationManager, networkLocationLog);
    }

    //
    // getters
    //
    
    public Broadcaster getGpsSensor() {
        return this.gpsSensor;
    }

    public Broadcaster getNetworkLocationSensor() {
        return this.networkLocationSensor;
    }

    public Broadcaster getPowerSensor() {
        return this.powerSensor;
    }

    public Broadcaster getLocationSensor() {
        return this.locationSensor;
    }

    /**
     * Returns true at once when a location sensor exists; otherwise tries to create one and
     * reports whether that worked, logging the Play Services status code when it is unavailable.
     */
    public boolean initLocationSensor() {
        if (this.locationSensor == null) {
            if (GpsLocationSensor.isPlayServicesAvailable(this.context)) {
                DebugLog.info("SensorManager", "LocationSensor available");
                try {
                    this.locationSensor = new GpsLocationSensor(this.context, this.gpsLog);
                } catch (RuntimeException e) {
                    DebugLog.error("SensorManager", "On second thoughts, LocationSensor not available", e);
                }
            } else {
                DebugLog.info("SensorManager", "GooglePlayAvailable = " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context));
            }
            return this.locationSensor != null;
        }
        return true;
    }

    public Broadcaster getActivitySensor() {
        return this.activitySensor;
    }

    public boolean hasActivitySensor() {
        return this.activitySensor != null;
    }

    public Broadcaster getAccelerometerSensor() {
        return this.accelerometerSensor;
    }

    /**
     * Delegates to the accelerometer sensor, which the public constructor sets.
     */
    public boolean hasAccelerometer() {
        return this.accelerometerSensor.hasAccelerometer();
    }
    
}
