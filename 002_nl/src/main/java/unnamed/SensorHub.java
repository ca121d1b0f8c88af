/*
 * Creates the device's sensors once and hands them out as ObservableSource. The two-argument
 * constructor always builds the power, acceleration, GPS and network location sensors. The
 * activity and Play services location sensors are built only when a Play services check passes and
 * their constructors throw no RuntimeException, so both may stay null. startLocationSensor can
 * retry the location sensor later. When file logging is on at construction, log streams are opened
 * there. One GPS stream is shared by both GPS sensors.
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
import nl.lanbetec.movesmarter.measurement.sensor.impl.GsmCellSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.NetworkLocationSensor;
import nl.lanbetec.movesmarter.measurement.sensor.impl.PowerSensor;

/**
 * Keeps references to all the sensors that are available on this device.
 */
public class SensorHub {
    private Context context;
    /**
     * Stays null when file logging was off at construction. The same stream goes to GpsSensor and
     * to any GpsLocationSensor, including one built later by startLocationSensor.
     */
    private PrintStream gpsLog = null;

    /**
     * Null until the Play services check passes and construction succeeds.
     */
    private GpsLocationSensor locationSensor = null;
    private GpsSensor locationManagerSensor = null;
    private NetworkLocationSensor networkLocationSensor = null;

    private PowerSensor deviceSensor = null;
    private GsmCellSensor orientationSensor = null;

    private ActivitySensor activitySensor = null;

    private AccelerationSensor motionSensor = null;

    /*
     * Getters for the different sub-classes of ObservableSource that are capable of
     * pushing new observations
     */
    public ObservableSource getLocationManagerSensor() {
        return locationManagerSensor;
    }

    public ObservableSource getNetworkLocationSensor() {
        return networkLocationSensor;
    }

    public ObservableSource getDeviceSensor() {
        return deviceSensor;
    }

    // Getter for the location sensor, can be null
    public ObservableSource getLocationSensor() {
        return locationSensor;
    }

    // Start the sensor on demand, returns false if the location sensor is not available
    public boolean startLocationSensor() {
        // Retries only while no sensor exists. Once one is built, later calls return true without
        // checking again.
        if (locationSensor == null) {
            if (GpsLocationSensor.isPlayServicesAvailable(context)) {
                DebugLog2.info("SensorManager", "LocationSensor available");
                try {
                    locationSensor = new GpsLocationSensor(context, gpsLog);
                } catch (RuntimeException e) {
                    DebugLog2.error2("SensorManager", "On second thoughts, LocationSensor not available", e);
                }
            } else {
                // Logs the raw status code from Play services so the reason the check failed shows
                // up in the log.
                DebugLog2.info("SensorManager", "GooglePlayAvailable = " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
            }
            // False when the check failed or the constructor threw.
            return (locationSensor != null);
        }
        return true;
    }

    public boolean hasActivitySensor() {
        return (activitySensor != null);
    }

    /**
     * Leaves every field null, including context and motionSensor.
     */
    protected SensorHub() {

    }

    /**
     * Create all sensors that are available on this device
     *
     * @param context        the Android application context
     * @param locationManager the interface to the low-level location provider
     */
    public SensorHub(Context context, LocationManager locationManager) {
        this.context = context;

        deviceSensor = new PowerSensor(context, null);

        // Decided once here. Turning file logging on later does not give these sensors a log.
        if (DebugLog2.isFileLoggingEnabled()) {
            gpsLog = DeviceUtils.openLogFile("gps", false);
        }

        // If available, start the ActivitySensor
        if (ActivitySensor.isPlayServicesAvailable(context)) {
            DebugLog2.info("SensorManager", "ActivitySensor available");

            PrintStream activityLog = null;
            try {
                // Opened inside the try so the catch can close it if the sensor constructor
                // throws.
                activityLog = DebugLog2.isFileLoggingEnabled() ? DeviceUtils.openLogFile("activity", false): null;
                activitySensor = new ActivitySensor(context, activityLog);
            } catch (RuntimeException e) {
                // The failed sensor will not use this stream, so it is closed here.
                if (activityLog != null) {
                    activityLog.close();
                }
                DebugLog2.error2("SensorManager", "On second thoughts, ActivitySensor not available", e);
            }
        }

        motionSensor = new AccelerationSensor(context, null);

        // If available, start the LocationSensor
        if (GpsLocationSensor.isPlayServicesAvailable(context)) {
            DebugLog2.info("SensorManager", "LocationSensor available");
            try {
                locationSensor = new GpsLocationSensor(context, gpsLog);
            } catch (RuntimeException e) {
                // gpsLog is left open because GpsSensor below still writes to it.
                DebugLog2.error2("SensorManager", "On second thoughts, LocationSensor not available", e);
            }
        }

        // Listen to low-level location providers
        PrintStream netLocLog = DebugLog2.isFileLoggingEnabled() ? DeviceUtils.openLogFile("networklocation", false): null;
        // Built whatever Play services reports, on top of the given LocationManager.
        locationManagerSensor = new GpsSensor(context, locationManager, gpsLog);
        networkLocationSensor = new NetworkLocationSensor(context, locationManager, netLocLog);
    }

    public ObservableSource getActivitySensor() {
        return this.activitySensor;
    }

    public ObservableSource getMotionSensor() {
        return this.motionSensor;
    }

    public boolean isMotionSensing() {
        // Takes its answer from the acceleration sensor's getBaseSensor. Only the two-argument
        // constructor sets motionSensor.
        return motionSensor.getBaseSensor();
    }
}
