/*
 * Turns incoming location fixes and activity-recognition events into stored locations and trips.
 * It switches between a slow static sensing mode and a faster enroute mode. Fixes registered in
 * start arrive through onUpdate and flow into processLocation, which decides per fix whether to
 * store it, grow the current trip's distance or change the trip's type, writing through
 * logLocation and logTrip to the database and the optional CSV logs. The one CurrentTripInfo is
 * shared state; each change is pushed to listeners as a clone by broadcastTrip. Settings are
 * re-read from SharedPreferences by loadConfiguration, and most state changes run under the
 * object's monitor, while the listener list has its own lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;
import nl.lanbetec.movesmarter.measurement.sensor.impl.ActivitySensor;

/**
 * Stores location updates. The update frequency depends on the
 * distance and time that were observed since the previous location was stored.
 */
public class LocationCollector implements MeasurementListener {
    /**
     * Location threshold to distinguish trip additions due to fluctuating
     * location estimates from users being on the move.
     */
    private static final double MOVEMENT_THRESHOLD = 200;
    /**
     * Used only to create the local wake lock in tick.
     */
    private Context context;
    /**
     * Optional CSV sink for stored fixes; when null, location logging is skipped and the
     * constructor logs a warning instead of writing the header.
     */
    private PrintStream locationLog = null;
    /**
     * Optional CSV sink for completed trips, handled the same way as locationLog.
     */
    private PrintStream tripLog = null;
    /**
     * Source of every sensor this class starts, stops or listens to.
     */
    private ObservableSource sensorHub = null;
    /**
     * Database destination for insertLocation and insertTrip; an SQLiteException from either is
     * logged and not rethrown.
     */
    private DatabaseManager locationStore = null;
    /**
     * Time source for trip timing, wake lock spacing and tick's re-processing; lastActivityTime
     * and modality durations use System.currentTimeMillis instead.
     */
    private Clock clock;
    /**
     * Runs the delayed release of the local wake lock.
     */
    private Scheduler scheduler;
    private Logger logger;
    /**
     * The last enroute location stored
     */
    private ActivityAware lastEnrouteLocation = null;
    /**
     * The last location update (enroute or static).
     */
    private ActivityAware lastLocation = null;
    /**
     * The time the last location was stored.
     */
    private long lastLocationTime = 0;
    /**
     * The time when the current static trip started.
     */
    private long staticStartTime = 0;
    /**
     * Set when a possibly moving fix pushed staticStartTime back by two thirds of
     * staticDetectionTime instead of to now. While set, the overlap branches of processLocation
     * leave staticStartTime alone, so the enroute trip can still time out. A normal fix, start or
     * the first fix clears it.
     */
    private boolean scatterPending = false;
    /**
     * Holds the client.* settings read by loadConfiguration.
     */
    private SharedPreferences prefs;
    /**
     * Indication of whether the LocationCollector is currently sensing in static mode
     * (true) or enroute mode (false).
     */
    private boolean staticMode = true;
    /**
     * Indication of whether GPS is currently active.
     */
    private boolean gpsActive = false;
    /**
     * True only while the separate GPS sensor was started by startSensing's network fallback, so a
     * later switch knows to stop it.
     */
    private boolean gpsSensorStarted = false;
    /**
     * Time while location has not changed before assuming the device is static and
     * switching from enroute to static sensing.
     */
    private long staticDetectionTime = 10 * 60 * 1000;
    /**
     * Time while location has not changed before starting GPS measurements to
     * detect movement again.
     */
    private long gpsDetectionTime = -1;
    /**
     * Update rate for Network location updates in static mode
     * (in milliseconds).
     */
    private long staticNetworkInterval = 2 * 60 * 1000;
    /**
     * Update rate for Network location updates in enroute mode
     * (in milliseconds).
     */
    private long enrouteNetworkSensingInterval = 15 * 1000;
    /**
     * From client.android.localWakelock; tick acquires the lock only while there is no trip or the
     * trip is static.
     */
    private boolean localWakelockRequested = false;
    /**
     * updateSensors starts the accelerometer when true and stops it when false.
     */
    private boolean useAccelerometer = false;
    /**
     * When true and initLocationSensor succeeds, the combined location sensor replaces the network
     * and GPS pair.
     */
    private boolean locationSensorEnabled = false;
    private boolean activitySensorEnabled = false;
    /**
     * Milliseconds the local wake lock is held; tick waits four times this between acquisitions,
     * so the default 15 s hold allows at most one request every 60 s.
     */
    private long localWakelockDuration = 15 * 1000;
    private long lastWakelockTime = 0;
    /**
     * Cap in metres applied to both accuracies when computing maxOverlap; any value of 0 or below
     * disables the cap.
     */
    private long maxLocationAccuracy = -1;
    /**
     * When true, fixes that look like movement but were rejected for accuracy are still stored.
     */
    private boolean acceptInaccurate = false;
    /**
     * Raw "window;maxStep;minCount;minDistance" string, kept so loadConfiguration can detect a
     * change before re-parsing it.
     */
    private String scatterParameters = "20;25;3;1000";
    /**
     * Static, so it is shared by every instance; null means no local lock is held. tick sets it,
     * and the scheduled task releases and clears it.
     */
    private volatile static PowerManager.WakeLock localWakelock = null;
    /**
     * List of recent normalized location updates.
     */
    private List<ActivityAware> recentLocations;
    /**
     * Counter to keep track of number of time to tick without
     * any positioning updates.
     */
    private int idleCounter = 0;
    /**
     * Size of the window to use for scatter detection.
     */
    private int scatterWindow = 20;
    /**
     * Centroid of areas where scatter has been detected.
     */
    private ActivityAware scatterAnchor;
    /**
     * Minimum number of locations within scatter radius to detect scattering.
     */
    private int scatterMinCount = 3;
    /**
     * Maximum distance from scatter center for scatter detection.
     */
    private double scatterMaxStepDistance = 25.0d;
    /**
     * Minimum total movement in order to detect scatter.
     */
    private double scatterMinDistance = 1000.0d;
    /**
     * Time the last measurement update was received.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * Information about the current trip being collected.
     */
    private CurrentTripInfo currentTrip = null;
    /**
     * Listener for activity recognition updates.
     */
    private MeasurementListener activityListener = null;
    /**
     * List of listeners for trip events (start, distance).
     */
    private ArrayList<TripDetectionListener> listeners = new ArrayList<>();
    /**
     * Snapshot of listener objects - used for lock-free read access.
     */
    private ArrayList<TripDetectionListener> listenersSnapshot;
    /**
     * Indication of whether to start and end enroute trips
     * based on manual cues instead of sensor data.
     */
    private boolean manualMode = false;
    /**
     * Indication whether an enroute trip has been started
     * during the duration of this measurement run.
     */
    private boolean enrouteStarted = false;

    /**
     * Only stores collaborators, loads settings and writes CSV headers; nothing is registered with
     * the sensors until start runs.
     */
    public LocationCollector(Context context, PrintStream locationLog, PrintStream tripLog,
                             ObservableSource sensorHub, DatabaseManager locationStore, SharedPreferences prefs, Clock clock,
                             Scheduler scheduler, Logger logger) {
        // Initial capacity matches the default scatter window of 20.
        this.recentLocations = new ArrayList<ActivityAware>(20);
        this.logger = logger;
        this.scheduler = scheduler;
        this.context = context;
        this.locationLog = locationLog;
        this.tripLog = tripLog;
        this.sensorHub = sensorHub;
        this.locationStore = locationStore;
        this.prefs = prefs;
        this.clock = clock;
        // The field defaults equal the preference defaults, so the copy and scatter parsing inside
        // loadConfiguration run here only if some stored preference differs from its default.
        loadConfiguration();

        if (locationLog != null) {
            // Column order matches the printf arguments in logLocation.
            locationLog.println("#Tdevice,Tsensor,latitude,longitude,accuracy,distance,timespan,speed,tripDistance,tripDuration");
        } else {
            logger.warn("LocationCollector", "Location logging disabled");
        }

        if (tripLog != null) {
            // Column order matches the printf arguments in logTrip.
            tripLog.println("#Tdevice,Tstart,Tend,distance,speed,type");
        } else {
            logger.warn("LocationCollector", "Trip logging disabled");
        }
    }

    /**
     * Start or restart measurements.
     */
    public void start() {
        // Without an estimate lastLocation is null, so the first real fix starts the trip inside
        // processLocation.
        this.start(null, 0);
    }

    /**
     * Start or restart measurements.
     */
    public synchronized void start(ActivityAware estimatedLocation, long estimatedLocationTime) {
        // A non-null estimate becomes the comparison base, so the first real fix is measured as
        // movement away from it rather than starting a new trip.
        this.lastLocation = estimatedLocation;
        this.enrouteStarted = false;

        if (estimatedLocation != null) {
            // A static trip is opened only when an estimate is given; otherwise whatever trip
            // already exists is kept, which is none on the first run.
            startTrip(estimatedLocationTime, TripType.STATIC);
        }

        this.lastLocationTime = estimatedLocationTime;
        this.staticStartTime = estimatedLocationTime;
        this.scatterPending = false;
        if (this.sensorHub.initLocationSensor()) {
            this.sensorHub.getLocationSensor().addListener(this, false);
        }

        this.sensorHub.getNetworkLocationSensor().addListener(this, false);
        this.sensorHub.getGpsSensor().addListener(this, false);

        if (this.sensorHub.hasActivitySensor()) {
            // Adapter that casts each activity measurement to ActivityEvent and forwards modality
            // and confidence to onModality; it is kept in a field so stop can unregister it.
            this.activityListener = new MeasurementListener() {
                @Override
                public void onUpdate(long time, Object measurement) {
                    ActivitySensor.ActivityEvent event = (ActivitySensor.ActivityEvent) measurement;
                    onModality(event.getModality(), event.getConfidence());
                }
            };
            this.sensorHub.getActivitySensor().addListener(this.activityListener, false);
        }

        // In manual mode enroute sensing begins immediately, and trip ends are only signalled to
        // listeners, not decided here.
        if (this.manualMode) {
            // Start sensing in enroute mode directly
            enrouteStarted = true;
            this.logger.info("LocationCollector", "Starting in enroute sensing mode...");
            this.staticMode = false;
            startSensing(true);
        } else {
            // Start sensing in static mode and switch to enroute sensing
            // when the sensor data suggests that the user is moving
            this.logger.info("LocationCollector", "Starting in static sensing mode...");
            this.staticMode = true;
            startSensing(false);
        }

        // Runs after sensing starts so the accelerometer and activity sensor match the loaded
        // flags.
        updateSensors();
    }

    /**
     * Starts or stops the accelerometer and activity sensor to match the current flags. Because
     * refresh calls it after loadConfiguration, a preference change takes effect on the next
     * refresh.
     */
    private void updateSensors() {
        if (this.sensorHub.hasAccelerometer()) {
            if (this.useAccelerometer) {
                this.sensorHub.getAccelerometerSensor().start(new Object[0]);
            } else {
                this.sensorHub.getAccelerometerSensor().stop();
            }
        }
        if (this.sensorHub.hasActivitySensor()) {
            if (this.activitySensorEnabled) {
                this.sensorHub.getActivitySensor().start(new Object[0]);
            } else {
                this.sensorHub.getActivitySensor().stop();
            }
        }
    }
            
    /**
     * Returns true, meaning no real travel, when there are fewer than two fixes, or when a short
     * list lies entirely within 200 m of its first fix. Lists longer than half the scatter window
     * are assumed to be movement without measuring. Distances are taken from the first fix only,
     * not between every pair.
     */
    private boolean isStationary(List<ActivityAware> recentLocations) {
        if (recentLocations.size() < 2) {
            this.logger.info("LocationCollector", "Ignore trip because it contains only a single location");
            return true;
        }
        
        // Integer division: with the default window of 20 the limit is 10, so 11 or more fixes
        // return false straight away.
        if (recentLocations.size() > this.scatterWindow / 2) {
            // We have too many locations to check the distance since the start
            // of the trip, just assume.       
            return false;
        }
        
        // Is there less than 200m of movement?
        ActivityAware last = recentLocations.get(0);
        // The first fix is compared with itself too, which adds 0 and does not change the maximum.
        double maxDistance = 0;
        for (ActivityAware nextLocation : recentLocations) {
            maxDistance = Math.max(maxDistance, last.distanceTo(nextLocation));
        }
        // Example: if the farthest fix lies 150 m from the first, the trip counts as stationary;
        // at 250 m it does not.
        if (maxDistance < MOVEMENT_THRESHOLD) {
            this.logger.info("LocationCollector", "Ignore trip because it has less than 200m of movement");
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the combined sensor is active it is stopped. Otherwise the network sensor is stopped, and
     * GPS only when leaving enroute mode with resetLastLocation set, as switchToStatic and stop
     * do. tick passes false, so GPS keeps running through its restart.
     */
    private synchronized void stopSensing(boolean resetLastLocation) {
        if (this.gpsActive) {
            this.sensorHub.getLocationSensor().stop();
        } else {
            if (!this.staticMode && resetLastLocation) {
                this.sensorHub.getGpsSensor().stop();
                this.gpsSensorStarted = false;
            }
            this.sensorHub.getNetworkLocationSensor().stop();
        }
    }

    /**
     * Prefers the combined location sensor, with high accuracy only in enroute mode, and stops any
     * separately started GPS. Otherwise it uses the network sensor at the current mode's interval,
     * 2 min static or 15 s enroute by default. It also starts GPS with gpsDetectionTime when
     * entering enroute mode with resetLastLocation set.
     */
    private synchronized void startSensing(boolean resetLastLocation) {
        // initLocationSensor is called on every start, so availability is re-checked each time
        // sensing restarts.
        if (this.sensorHub.initLocationSensor() && this.locationSensorEnabled) {
            this.gpsActive = true;
            if (this.gpsSensorStarted) {
                this.sensorHub.getGpsSensor().stop();
                this.gpsSensorStarted = false;
            }
            if (this.staticMode) {
                ((LocationSensor) this.sensorHub.getLocationSensor()).setHighAccuracy(false);
                this.sensorHub.getLocationSensor().start(this.staticNetworkInterval);
            } else {
                ((LocationSensor) this.sensorHub.getLocationSensor()).setHighAccuracy(true);
                this.sensorHub.getLocationSensor().start(this.enrouteNetworkSensingInterval);
            }
        } else {
            this.gpsActive = false;
            if (this.staticMode) {
                this.sensorHub.getNetworkLocationSensor().start(this.staticNetworkInterval);
            } else {
                this.sensorHub.getNetworkLocationSensor().start(this.enrouteNetworkSensingInterval);
                if (resetLastLocation) {
                    // gpsDetectionTime comes from client.gps_detection_time, -1 by default, and is
                    // passed to the GPS sensor as is.
                    this.sensorHub.getGpsSensor().start(this.gpsDetectionTime);
                    this.gpsSensorStarted = true;
                }
            }
        }
    }

    /**
     * Order matters: stopSensing runs while staticMode is still false, so the GPS sensor is
     * stopped too. The mode flips before startSensing so the static interval is chosen.
     */
    private synchronized void switchToStatic() {
        this.logger.info("LocationCollector", "Switching from enroute to static sensing...");
        stopSensing(true);
        loadConfiguration();
        this.staticMode = true;
        startSensing(false);
    }

    /**
     * stopSensing(false) runs while still in static mode, so only the network or combined sensor
     * stops. The mode then flips before startSensing(true), which picks the enroute interval and
     * starts GPS on the network path.
     */
    private synchronized void switchToEnroute() {
        this.logger.info("LocationCollector", "Switching from static to enroute sensing...");
        stopSensing(false);
        loadConfiguration();
        this.staticMode = false;
        startSensing(true);
    }

    /**
     * Periodic entry point that picks up preference changes, runs tick's housekeeping and applies
     * the sensor flags.
     */
    public synchronized void refresh() {
        loadConfiguration();
        tick();
        updateSensors();
    }

    /**
     * Does three things per call: a watchdog restart of sensing, re-processing a stale last fix,
     * and requesting a short local wake lock.
     */
    public synchronized void tick() {
        // Restart sensing after several ticks without a moving trip or recent updates.
        if (this.currentTrip == null || this.currentTrip.getTripType() == TripType.STATIC
                || System.currentTimeMillis() - this.lastActivityTime > 10 * 60 * 1000) {
            // idleCounter is reset only on a restart, so the six counted ticks need not be
            // consecutive.
            this.idleCounter++;
            // The sixth counted tick restarts sensing in the current mode without resetting GPS.
            if (this.idleCounter > 5) {
                stopSensing(false);
                startSensing(false);
                this.idleCounter = 0;
            }
        }

        // Re-process the last location when nothing has been stored for 30 seconds
        // outside a static trip.
        if (this.sensorHub.initLocationSensor() && this.lastLocation != null
                && this.clock.now() - this.lastLocationTime > 30000
                && (this.currentTrip == null || this.currentTrip.getTripType() != TripType.STATIC)) {
            // Feeds the last stored fix again at the current time. Its distance to itself is 0 and
            // its accuracy is not smaller, so it is not stored, but the enroute timeout check in
            // processLocation still runs. This lets an enroute trip end when no fixes arrive at
            // all.
            processLocation(this.clock.now(), this.lastLocation);
        }

        // Requested only when enabled, with no trip or a static trip, no lock already held, and at
        // least four durations since the last request.
        if (this.localWakelockRequested
            && (this.currentTrip == null || this.currentTrip.getTripType() == TripType.STATIC)
            && localWakelock == null
            && (this.clock.now() - this.lastWakelockTime >= this.localWakelockDuration * 4)) {
            this.logger.info("LocationCollector", "Requesting local wakelock");
            this.lastWakelockTime = this.clock.now();
            localWakelock = acquireWakeLock(this.context, "Local wakelock");
            // The task checks for null because the static field can already have been cleared
            // before it runs.
            this.scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (localWakelock != null) {
                        logger.info("LocationCollector", "Releasing local wakelock");
                        localWakelock.release();
                        localWakelock = null;
                    }
                }
            }, this.localWakelockDuration);
        }
    }

    /**
     * A numeric value enables the feature when the device API level is at least that number, so
     * "26" on API 29 gives true. Any other value goes through Boolean.parseBoolean, so "true" in
     * any case gives true and "yes" gives false.
     */
    private boolean isSdkAtLeast(String value) {
        try {
            int minVersion = Integer.parseInt(value);
            if (Build.VERSION.SDK_INT >= minVersion) {
                return true;
            }
        } catch (NumberFormatException e) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Reads every setting, and only when at least one differs from the current fields does it copy
     * them all, re-parse the scatter parameters and log the new configuration. If nothing changed,
     * it has no effect.
     */
    private void loadConfiguration() {
        // Stored in minutes and converted to milliseconds, so the default 10 becomes 600000.
        long staticLocationDetectionTime = this.prefs.getLong("client.static_location_detection_time", 10) * 60 * 1000;
        long gpsDetectionTime = this.prefs.getLong("client.gps_detection_time", -1);
        long enrouteNetworkSensingInterval = this.prefs.getLong("client.android.enroute_network_sensing_interval",
                                                                15 * 1000);
        long staticNetworkSensingInterval = this.prefs.getLong("client.android.static_network_sensing_interval",
                                                               2 * 60 * 1000);
        boolean requestLocalWakelock = Boolean.parseBoolean(this.prefs.getString("client.android.localWakelock", "false"));
        long localWakelockDuration = this.prefs.getLong("client.android.localWakelockDuration", 15 * 1000);
        long maxLocationAccuracy = this.prefs.getLong("client.android.maxLocationAccuracy", -1);
        boolean acceptInaccurateLocations = Boolean.parseBoolean(this.prefs.getString("client.android.acceptInaccurateLocations", "false"));
        boolean useAccelerometer = isSdkAtLeast(this.prefs.getString("client.android.accelerometer", "false"));
        boolean useLocationSensor = isSdkAtLeast(this.prefs.getString("client.android.locationsensor", "false"));
        boolean useActivitySensor = isSdkAtLeast(this.prefs.getString("client.android.activitysensor", "false"));
        String scatterParameters = this.prefs.getString("client.android.scatterparams", "20;25;3;1000");

        if (!(staticLocationDetectionTime == this.staticDetectionTime
                && gpsDetectionTime == this.gpsDetectionTime
                && staticNetworkSensingInterval == this.staticNetworkInterval
                && enrouteNetworkSensingInterval == this.enrouteNetworkSensingInterval
                && requestLocalWakelock == this.localWakelockRequested
                && localWakelockDuration == this.localWakelockDuration
                && maxLocationAccuracy == this.maxLocationAccuracy
                && useAccelerometer == this.useAccelerometer
                && useLocationSensor == this.locationSensorEnabled
                && useActivitySensor == this.activitySensorEnabled
                && scatterParameters.equals(this.scatterParameters)
                && acceptInaccurateLocations == this.acceptInaccurate)) {
            this.staticDetectionTime = staticLocationDetectionTime;
            this.gpsDetectionTime = gpsDetectionTime;
            this.staticNetworkInterval = staticNetworkSensingInterval;
            this.enrouteNetworkSensingInterval = enrouteNetworkSensingInterval;
            this.localWakelockRequested = requestLocalWakelock;
            this.localWakelockDuration = localWakelockDuration;
            this.maxLocationAccuracy = maxLocationAccuracy;
            this.useAccelerometer = useAccelerometer;
            this.locationSensorEnabled = useLocationSensor;
            this.activitySensorEnabled = useActivitySensor;
            this.scatterParameters = scatterParameters;
            this.acceptInaccurate = acceptInaccurateLocations;

            // Defaults are restored first, and the parsed values are only assigned after all four
            // parse. A string with fewer than four parts, or with a bad number, therefore leaves
            // the defaults rather than the previous values.
            this.scatterWindow = 20;
            this.scatterMaxStepDistance = 25.0d;
            this.scatterMinCount = 3;
            this.scatterMinDistance = 1000.0d;
            // Example: "30;40;4;1500" gives a window of 30 fixes, a 40 m step radius, a minimum of
            // 4 runs and 1500 m total distance; parts beyond the fourth are ignored.
            String[] params = scatterParameters.split(";");
            if (params.length >= 4) {
                try {
                    int scatterWindow = Integer.parseInt(params[0]);
                    double scatterMaxStepDistance = Double.parseDouble(params[1]);
                    int scatterMinCount = Integer.parseInt(params[2]);
                    double scatterMinDistance = Double.parseDouble(params[3]);
                    this.scatterWindow = scatterWindow;
                    this.scatterMaxStepDistance = scatterMaxStepDistance;
                    this.scatterMinCount = scatterMinCount;
                    this.scatterMinDistance = scatterMinDistance;
                } catch (NumberFormatException ex) {
                    DebugLog.error("LocationCollector", "Could not parse scatter parameters", ex);
                }
            }
            this.logger.info("LocationCollector", "Sensing configuration has changed: staticLocationDetectionTime = " + this.staticDetectionTime
                    + "; " + "GPSDetectionTime = " + this.gpsDetectionTime
                    + "; " + "enrouteNetworkSensingInterval = " + this.enrouteNetworkSensingInterval
                    + "; " + "staticNetworkSensingInterval = " + this.staticNetworkInterval
                    + "; " + "requestLocalWakelock = " + this.localWakelockRequested
                    + "; " + "requestLocalWakelockDuration = " + this.localWakelockDuration
                    + "; " + "maxLocationAccuracy = " + this.maxLocationAccuracy
                    + "; " + "acceptInaccurateLocations = " + this.acceptInaccurate
                    + "; " + "useAccelerometer = " + this.useAccelerometer
                    + "; " + "useLocationSensor = " + this.locationSensorEnabled
                    + "; " + "useActivitySensor = " + this.activitySensorEnabled
                    + "; " + "scatterParameters = " + this.scatterWindow + ";" + this.scatterMaxStepDistance + ";" + this.scatterMinCount + ";" + this.scatterMinDistance);
        }
    }    
    
    /**
     * Unregisters all listeners, stops the motion sensors and location sensing, then closes the
     * current trip with the clock's time as its end. This relies on currentTrip being set whenever
     * lastLocation is, which start with an estimate and the first fix in processLocation both
     * ensure.
     */
    public synchronized void stop() {
        this.logger.info("LocationCollector", "Stopping...");
        if (this.sensorHub.initLocationSensor()) {
            this.sensorHub.getLocationSensor().removeListener(this);
        }
        this.sensorHub.getNetworkLocationSensor().removeListener(this);
        this.sensorHub.getGpsSensor().removeListener(this);
        if (this.sensorHub.hasAccelerometer()) {
            this.sensorHub.getAccelerometerSensor().stop();
        }
        if (this.sensorHub.hasActivitySensor()) {
            if (this.activityListener != null) {
                this.sensorHub.getActivitySensor().removeListener(this.activityListener);
                this.activityListener = null;
            }
            this.sensorHub.getActivitySensor().stop();
        }
        stopSensing(true);
        long lastLocationTime = this.clock.now();
        if (this.lastLocation != null) {
            if (!this.manualMode && (this.currentTrip.getTripType() == TripType.STATIC
                || this.currentTrip.getDistance() < MOVEMENT_THRESHOLD
                || isStationary(recentLocations))) {
                // In manual mode the trip is always closed as ENROUTE. Otherwise it is closed as
                // STATIC when it is already static, shorter than 200 m or stationary, and
                // setTripType(STATIC) zeroes its confirmed distance.
                setTripType(TripType.STATIC);
            } else {
                setTripType(TripType.ENROUTE);
            }

            // Update end time of current trip.
            this.logger.info("LocationCollector", "Storing last known location as trip endpoint...");
            // Re-stores the last known fix at stop time as the trip endpoint, with zero step
            // distance and speed.
            logLocation(lastLocationTime, this.lastLocation, 0.0, lastLocationTime - this.lastLocationTime, 0.0, this.currentTrip.getDistance(), lastLocationTime - this.currentTrip.getStartTime());
            this.logger.info("LocationCollector", "Marking trip started at " + DateFormats.formatTimeMillis(this.currentTrip.getStartTime()) + " as completed"
                    + "; type = " + this.currentTrip.getTripType().toString());
            // logTrip drops the trip if it lasted 1 s or less.
            logTrip(this.currentTrip.getStartTime(), lastLocationTime, this.currentTrip.getDistance(), this.currentTrip.getTripType(),
                    this.currentTrip.getDominantModality());
        }
    }

    /**
     * Stamps lastActivityTime for tick's watchdog and wraps platform Location objects; other
     * measurement types are ignored here, since activity events reach onModality through their own
     * listener.
     */
    @Override
    public void onUpdate(long time, Object measurement) {
        this.lastActivityTime = System.currentTimeMillis();
        if (measurement instanceof Location) {
            processLocation(time, new ActivityAware((Location) measurement));
        } else if (measurement instanceof ActivityAware) {
            processLocation(time, (ActivityAware) measurement);
        }
    }

    /**
     * Called when a fix or an activity event suggests movement during a static trip. A static trip
     * older than staticDetectionTime is closed as STATIC and an enroute trip is opened; a younger
     * one is simply relabelled ENROUTE. Example: with staticStartTime 0 and detection 600000, an
     * update at 900000 logs a static trip ending at 600000 and starts an enroute trip at 900000.
     */
    private void handleStaticUpdate(long time) {
        if (this.currentTrip != null) {
            if (time - this.staticStartTime > this.staticDetectionTime) {
                // assume that the static trip ended staticDetectionTime
                // after it started.
                long lastLocationTime = this.staticStartTime + this.staticDetectionTime;

                this.logger.info("LocationCollector", "Marking static trip started at " + DateFormats.formatTimeMillis(this.currentTrip.getStartTime()) + " as completed at " + DateFormats.formatTimeMillis(lastLocationTime)
                        + " since it exceeds the TRIP_MIN_STATIC_TIME threshold");
                logLocation(lastLocationTime, this.lastLocation, 0.0, this.staticDetectionTime, 0.0, 0.0, lastLocationTime - this.currentTrip.getStartTime());
                logTrip(this.currentTrip.getStartTime(), lastLocationTime, 0.0, TripType.STATIC, ModalityType.UNKNOWN);
                this.logger.info("LocationCollector", "Starting a new enroute trip due to non-overlapping location update while static at "
                        + DateFormats.formatTimeMillis(time));
                startTrip(time, TripType.ENROUTE);
                // Reset to the field lastLocationTime, the time of the last stored enroute fix,
                // not to the local end time computed above.
                this.staticStartTime = this.lastLocationTime;
            } else {
                this.logger.info("LocationCollector", "Marking static trip started at " + DateFormats.formatTimeMillis(this.currentTrip.getStartTime()) + " as enroute "
                        + "since a non-overlapping update has been received and static trip duration < TRIP_MIN_STATIC_TIME seconds");
                setTripType(TripType.ENROUTE);
            }
        }

        // Clearing means scatter detection and isStationary start fresh for the new enroute phase.
        this.recentLocations.clear();

        // switch back to enroute sensing for more accurate distance measurements
        switchToEnroute();
    }

    /**
     * Process (normalized) location fix.
     */
    private synchronized void processLocation(long time, ActivityAware updatedLocation) {
        this.logger.debug("LocationCollector",
             "Processing location update: " + AppUtils.describeFix(updatedLocation)
             + " Static mode: " + this.staticMode);

        // If this is the first location fix ever received, store it.
        if (this.lastLocation == null) {
            // Both timers start at this fix, and the trip type depends on manual mode.
            this.lastLocation = updatedLocation;
            this.lastLocationTime = time;
            this.staticStartTime = time;
            this.scatterPending = false;
            if (this.manualMode) {
                startTrip(time, TripType.ENROUTE);
                logLocation(time, this.lastLocation, 0.0, 0L, 0.0, 0.0, 0.0);
                this.logger.info("LocationCollector", "Starting manual enroute trip at " + DateFormats.formatTimeMillis(time)
                        + " upon reception of first location");
            } else {
                startTrip(time, TripType.STATIC);
                logLocation(time, this.lastLocation, 0.0, 0L, 0.0, 0.0, 0.0);
                this.logger.info("LocationCollector", "Starting static trip at " + DateFormats.formatTimeMillis(time)
                        + " upon reception of first location");
            }
            return;
        }

        // At this point we know that we have received an update from the sensor
        // AND that the static start time and last location time have been set.

        // Check whether we have detected signal scattering
        boolean isScattered = false;
        // Scatter detection only runs for non-static trips and only once the window of stored
        // fixes is full.
        if (this.currentTrip.getTripType() != TripType.STATIC) {
            if (this.recentLocations.size() == this.scatterWindow) {
                // check whether signal scatter is occurring
                ActivityAware center;
                // Without an anchor from an earlier detection, the newest stored fix is the
                // center, so its distance is 0 and it is always in range.
                if (this.scatterAnchor == null) {
                    // use last location received for now if we don't know the
                    // center anchor area
                    center = this.recentLocations.get(this.scatterWindow - 1);
                } else {
                    center = this.scatterAnchor;
                }
                // scatterCount counts runs of consecutive in-range fixes, and scatterDistance sums
                // every fix's distance to the center.
                int lastGoodLocIndex = -1, scatterCount = 0;
                double scatterDistance = 0;
                // Example with defaults: in-range fixes at indices 2, 3, 9, 15 and 18 form runs
                // {2,3}, {9}, {15} and {18}, so the count is 4 and lastGoodLocIndex ends at 18.
                for (int i = 0; i < this.scatterWindow; i++) {
                    ActivityAware recentLocation = this.recentLocations.get(i);
                    double distance = center.distanceTo(recentLocation);
                    scatterDistance += distance;

                    if (distance > this.scatterMaxStepDistance) {
                        continue;
                    }
                    // A fix directly after another in-range fix extends the same run and is not
                    // counted again.
                    if (lastGoodLocIndex < 0 || lastGoodLocIndex < i - 1) {
                        // last good location is more than one fix back
                        scatterCount++;
                    }
                    lastGoodLocIndex = i;
                }

                // Check whether the criteria for scatter detection are met
                if (scatterCount >= this.scatterMinCount && scatterDistance >= this.scatterMinDistance
                    && this.scatterWindow - lastGoodLocIndex < 4) {
                    // Needs at least scatterMinCount runs, a summed distance of at least
                    // scatterMinDistance, and the last in-range fix among the final three. In the
                    // example, 20 - 18 = 2, so scattering is detected if the distances sum to 1000
                    // m or more.
                    isScattered = true;
                    // The anchor is kept so the next check measures against the same center; any
                    // miss clears it.
                    this.scatterAnchor = center;
                    DebugLog.info("LocationCollector", "Am scattering, distance = " + scatterDistance + ", count = " + scatterCount);
                } else {
                    this.scatterAnchor = null;
                }
            }
        }

        // Both spans are measured from timers that only processLocation, handleStaticUpdate,
        // onModality and start move.
        long timeSinceLastStorage = time - this.lastLocationTime;
        long staticTime = time - this.staticStartTime;
        double movementDistance = 0.0;
        double movementSpeed = 0.0;
        boolean storeFix = false;
        boolean leaveStatic = false;
        String storeReason = null;
        String logMsg = null;

        // End the enroute trip when there has been no movement for staticDetectionTime.
        if (this.currentTrip.getTripType() == TripType.ENROUTE
            && staticTime > this.staticDetectionTime) {
            if (this.manualMode && this.enrouteStarted) {
                this.logger.info("LocationCollector", "Notification that trip may have ended");
                for (TripDetectionListener listener : getListeners()) {
                    listener.manualTripEndDetected();
                }
                this.enrouteStarted = false;
            } else if (!this.manualMode) {
                if (this.currentTrip.getDistance() > MOVEMENT_THRESHOLD
                    && !isStationary(recentLocations)) {
                    this.logger.info("LocationCollector", "Marking enroute trip started at " + DateFormats.formatTimeMillis(this.currentTrip.getStartTime()) + " as completed at " + DateFormats.formatTimeMillis(this.lastLocationTime)
                     + " since there has been no movement for TRIP_MIN_STATIC_TIME seconds");
                    logTrip(this.currentTrip.getStartTime(), this.lastLocationTime, this.currentTrip.getDistance(), TripType.ENROUTE,
                            this.currentTrip.getDominantModality());

                    this.logger.info("LocationCollector", "Starting new static trip at " + DateFormats.formatTimeMillis(this.lastLocationTime));
                    startTrip(this.lastLocationTime, TripType.STATIC);
                } else {
                    this.logger.info("LocationCollector", "Marking enroute trip started at " + DateFormats.formatTimeMillis(this.currentTrip.getStartTime()) + " as static "
                            + "since user did not travel");
                    setTripType(TripType.STATIC);
                }

                // We have detected a static trip, go back to static sensing
                switchToStatic();
            }
        } else {
            // Every fix that does not hit the timeout, static trips included, re-arms
            // enrouteStarted, so a later manual end notification can fire again.
            if (!this.enrouteStarted) {
                this.logger.info("LocationCollector", "Movement detected again");
            }
            this.enrouteStarted = true;
        }

        // Ignore fixes that are not newer than the last stored one.
        if (time > this.lastLocationTime) {
            movementDistance = this.lastLocation.distanceTo(updatedLocation);
            // Speed in m/s; for example, 300 m over 20000 ms gives 15 m/s.
            movementSpeed = movementDistance / (timeSinceLastStorage / 1000.0);
            float thisFixAccuracy = this.lastLocation.getAccuracy();
            float nextFixAccuracy = updatedLocation.getAccuracy();
            // The cap only affects maxOverlap; overlap uses the raw accuracies.
            if (this.maxLocationAccuracy > 0) {
                if (thisFixAccuracy > this.maxLocationAccuracy) {
                    thisFixAccuracy = this.maxLocationAccuracy;
                }
                if (nextFixAccuracy > this.maxLocationAccuracy) {
                    nextFixAccuracy = this.maxLocationAccuracy;
                }
            }
            // Overlap means the step is shorter than both accuracy radii, each at least 20 m, plus
            // a 20 m margin. Example: accuracies 30 and 10 give 30 + 20 + 20 = 70 m, so a 50 m
            // step overlaps.
            boolean overlap = (movementDistance <
                (Math.max(this.lastLocation.getAccuracy(), 20) + Math.max(updatedLocation.getAccuracy(), 20) + 20));
            // Example: with a 50 m cap and accuracies 400 and 30, the raw limit is 450 m but the
            // capped limit is 100 m, so a 200 m step overlaps but does not maxOverlap.
            boolean maxOverlap = (movementDistance <
                    (Math.max(thisFixAccuracy, 20) + Math.max(nextFixAccuracy, 20) + 20));
            logMsg = String.format("Time since last measurement: %.1f; distance: %.1f; speed: %.1f", timeSinceLastStorage / 1000.0, movementDistance, movementSpeed) + ": " + overlap + ", " + maxOverlap;
            // Steps faster than 50 m/s are rejected outright and never count as leaving static
            // mode.
            if (movementSpeed > 50.0) {
                // speed preference
                storeFix = false;
                storeReason = "speed";
            } else if (overlap) {
                // overlap preference
                if (updatedLocation.getAccuracy() < this.lastLocation.getAccuracy()) {
                    // storage due to improved positioning accuracy
                    storeFix = true;
                    storeReason = "overlap / more accurate";
                } else {
                    // candidate fix is less accurate than last stored one
                    storeFix = false;
                    storeReason = "overlap / less accurate";

                    // The fix lies within the raw accuracy circles but outside the capped ones,
                    // which may be movement hidden by poor accuracy. A static trip is marked to
                    // leave static mode. An enroute trip refreshes staticStartTime unless a
                    // push-back is pending or the gap is at least twice staticDetectionTime.
                    if (!maxOverlap && !isScattered) {
                        if (this.currentTrip.getTripType() == TripType.STATIC) {
                            leaveStatic = true;
                        } else {
                            if (!this.scatterPending
                                    && time - this.lastLocationTime < 2 * this.staticDetectionTime) {
                                this.staticStartTime = time;
                            }
                        }
                        if (this.acceptInaccurate) {
                            storeFix = true;
                            storeReason = "no max overlap";
                        }
                    }
                }
            } else {
                // max overlap preference
                if (updatedLocation.getAccuracy() > 500) {
                    // ignore accuracies larger than 500m
                    storeFix = false;
                    storeReason = "too inaccurate";
                    if (this.currentTrip.getTripType() == TripType.STATIC) {
                        leaveStatic = true;
                    } else {
                        if (!isScattered && !this.scatterPending
                                && time - this.lastLocationTime < 2 * this.staticDetectionTime) {
                            this.staticStartTime = time;
                        }
                    }
                    if (this.acceptInaccurate) {
                        storeFix = true;
                        storeReason = "no max overlap";
                    }
                } else {
                    // A clear move beyond the accuracy circles is stored.
                    storeFix = true;
                    storeReason = "no overlap";
                }
            }

            // Only logged; no timer changes, so staticStartTime keeps ageing toward the enroute
            // timeout.
            if (!storeFix && !leaveStatic) {
                this.logger.info("LocationCollector", "NOT storing location update " + AppUtils.describeFix(updatedLocation)
                        + "; reason: " + storeReason
                        + "; trip distance: " + this.currentTrip.getDistance() + "; trip type: " + this.currentTrip.getTripType().toString()
                        + " " + logMsg);
            } else {
                // A static trip only reacts to fixes outside the capped circles;
                // handleStaticUpdate may close it and switch to enroute sensing.
                if (this.currentTrip.getTripType() == TripType.STATIC) {
                    if (!maxOverlap) {
                        handleStaticUpdate(time);
                    }
                } else {
                    // keep track of the distance covered by this trip
                    if (!overlap) {
                        addDistance(movementDistance);
                        this.lastEnrouteLocation = updatedLocation;
                    } else if (this.lastEnrouteLocation != null) {
                        this.currentTrip.setPendingDistance(this.lastEnrouteLocation.distanceTo(updatedLocation));
                    }
                }

                if (storeFix) {
                    this.logger.info("LocationCollector", "Storing location update " + AppUtils.describeFix(updatedLocation)
                            + "; reason: " + storeReason
                            + "; trip distance: " + this.currentTrip.getDistance() + "; trip type: " + this.currentTrip.getTripType().toString()
                            + " " + logMsg);
                    logLocation(time, updatedLocation, movementDistance, timeSinceLastStorage, movementSpeed, this.currentTrip.getDistance(), time - this.currentTrip.getStartTime());
                    // The stored fix becomes the comparison base, and the oldest entries are
                    // dropped until the window fits; after a smaller window is configured, several
                    // may go at once.
                    this.lastLocation = updatedLocation;
                    this.recentLocations.add(updatedLocation);
                    while (this.recentLocations.size() > this.scatterWindow) {
                        this.recentLocations.remove(0);
                    }
                } else {
                    this.logger.info("LocationCollector", "NOT storing location update " + AppUtils.describeFix(updatedLocation)
                            + "; reason: " + storeReason
                            + "; trip distance: " + this.currentTrip.getDistance() + "; trip type: " + this.currentTrip.getTripType().toString()
                            + " " + logMsg + ", leaveStatic");
                }

                // Update the static start time unless signal scattering was detected.
                if (this.currentTrip.getTripType() != TripType.STATIC
                    && !isScattered) {
                    if (leaveStatic) {
                        // The timeout then fires after one third of the detection time unless a
                        // clean fix resets it. Example: detection 600000 and time 1000000 give
                        // staticStartTime 600000, so the trip ends once time passes 1200000, 200 s
                        // later.
                        this.staticStartTime = time - 2 * this.staticDetectionTime / 3;
                        this.scatterPending = true;
                    } else {
                        this.staticStartTime = time;
                        this.scatterPending = false;
                        // lastLocationTime only advances here, so skipped or scattered fixes are
                        // measured against the last cleanly stored time.
                        this.lastLocationTime = time;
                    }
                }
            }
        } else {
            this.logger.warn("LocationCollector", "Discarding location update - it is older than the last stored location");
        }
    }

    /**
     * Creates and acquires a <code>WakeLock</code>.
     *
     * @param context   The current context
     * @param message   A text message for debugging purposes.
     */
    public PowerManager.WakeLock acquireWakeLock(Context context, String message) {
        // The lock is acquired immediately and returned; in tick the scheduled task releases it
        // after localWakelockDuration.
        PowerManager.WakeLock wakeLock = AppUtils.newWakeLock(context, "Local wakelock");
        wakeLock.acquire();
        return wakeLock;
    }

    /**
     * Stores a single location and writes it to the location log.
     */
    private void logLocation(long timestamp, ActivityAware location, double distance, long time,
            double speed, double tripDistance, double tripDuration) {
        try {
            // Each fix is stored with the current time zone offset; a database failure is logged,
            // and the CSV line is still written.
            this.locationStore.insertLocation(timestamp, AppUtils.getTimeZoneOffset(), location);
        } catch (SQLiteException ex) {
            this.logger.error("LocationCollector", "Error storing location measurement", ex);
        }
        if (this.locationLog != null) {
            // Locale.ENGLISH keeps decimal points rather than commas, so the comma-separated
            // columns stay intact.
            this.locationLog.printf(Locale.ENGLISH, "%s,%s,%f,%f,%f,%f,%d,%f,%f,%f%n",
                    DateFormats.formatTimeMillis(timestamp), DateFormats.formatTimeMillis(location.getTime()),
                    location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    distance, time, speed, tripDistance, tripDuration);
        }
    }

    /**
     * Stores a single trip and writes it to the trip log.
     */
    private void logTrip(long startTimestamp, long endTimestamp, double distance, TripType tripType,
            ModalityType dominantModality) {
        // Trips of 1 s or shorter are dropped, including trips with equal start and end times.
        if (endTimestamp - startTimestamp > 1000) {
            this.logger.info("LocationCollector", "Storing trip from " + DateFormats.formatTimeMillis(startTimestamp) + " to " + DateFormats.formatTimeMillis(endTimestamp)
                 + " (distance: " + distance + ")" + " as " + tripType.toString());

            try {
                // The decision level is NONE when no modality is known and AUTOMATIC otherwise;
                // the role and objective are always UNKNOWN here.
                this.locationStore.insertTrip(startTimestamp, AppUtils.getTimeZoneOffset(), endTimestamp, distance, tripType,
                        dominantModality, (dominantModality == ModalityType.UNKNOWN ? DecisionLevel.NONE : DecisionLevel.AUTOMATIC),
                        ModalityRole.UNKNOWN, TravelObjectiveType.UNKNOWN);
            } catch (SQLiteException ex) {
                this.logger.error("LocationCollector", "Error storing trip measurement", ex);
            }

            if (this.tripLog != null) {
                // Average speed in m/s over the trip's duration in seconds.
                double avgSpeed = distance / ((endTimestamp - startTimestamp) / 1000.0);
                if (Double.isInfinite(avgSpeed) || Double.isNaN(avgSpeed)) {
                    avgSpeed = 0.0;
                }
                this.tripLog.printf(Locale.ENGLISH, "%s,%s,%s,%f,%f,%s%n",
                             DateFormats.formatTimeMillis(clock.now()),
                             DateFormats.formatTimeMillis(startTimestamp),
                             DateFormats.formatTimeMillis(endTimestamp),
                             distance, avgSpeed, tripType.toString());
            }
        } else {
            // Guard against creation of spurious single-fix trips
            this.logger.warn("LocationCollector", "Attempt to store trip with duration < 1s - discarded");
        }
    }

    /**
     * Changes the live trip, then broadcasts it with notified set to false.
     */
    private void setTripType(TripType tripType) {
        this.currentTrip.setTripType(tripType);
        broadcastTrip(false);
    }

    /**
     * Replaces the trip and clears the enroute reference, so pending distance is never measured
     * from the previous trip's fixes.
     */
    private void startTrip(long startTime, TripType tripType) {
        this.currentTrip = new CurrentTripInfo(startTime, tripType);
        this.lastEnrouteLocation = null;
        broadcastTrip(false);
    }

    /**
     * The only path that broadcasts with notified set to true.
     */
    private void addDistance(double distance) {
        this.currentTrip.addDistance(distance);
        broadcastTrip(true);
    }

    /**
     * Takes two separate, non-nested locks: the list lock to add and invalidate the snapshot, then
     * the object monitor to send the new listener a copy of the current trip, so it starts in
     * sync.
     */
    public void addListener(TripDetectionListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
            this.listenersSnapshot = null;
            this.logger.debug("LocationCollector", "Added listener, count is now " + this.listeners.size());
        }
        synchronized (this) {
            if (this.currentTrip != null) {
                listener.notify((CurrentTripInfo) this.currentTrip.clone());
            }
        }
    }

    /**
     * Copy-on-write snapshot rebuilt lazily after an addition; callers iterate over it without
     * holding any lock.
     */
    private ArrayList<TripDetectionListener> getListeners() {
        synchronized (this.listeners) {
            if (this.listenersSnapshot == null) {
                this.listenersSnapshot = (ArrayList<TripDetectionListener>) this.listeners.clone();
            }
            return this.listenersSnapshot;
        }
    }

    /**
     * Clones the trip under the monitor and notifies outside it, so every listener receives the
     * same copy; it expects currentTrip to be set.
     */
    public void broadcastTrip(boolean update) {
        ArrayList<TripDetectionListener> localListeners = getListeners();
        CurrentTripInfo tripCopy;
        synchronized (this) {
            tripCopy = (CurrentTripInfo) this.currentTrip.clone();
        }
        // The flag is set on the copy only; the live trip keeps false.
        tripCopy.notified = update;
        for (TripDetectionListener listener : localListeners) {
            listener.notify(tripCopy);
        }
    }

    /**
     * The copy comes from Object.clone, so it is shallow and shares the modality duration map with
     * the live trip.
     */
    public synchronized CurrentTripInfo getCurrentTrip() {
        return (this.currentTrip == null ? null : (CurrentTripInfo) this.currentTrip.clone());
    }

    /**
     * Informs the location collector about new movement information coming from
     * the activity sensor.
     *
     * @param activity      Type of movement.
     * @param confidence    Integer between 0 and 100 indicating the level of
     *      confidence in the observed movement.
     */
    private synchronized void onModality(ModalityType activity, int confidence) {
        // Switch to enroute sensing when there is no current trip or the
        // current trip is static.
        if (this.currentTrip == null ||  this.currentTrip.getTripType() == TripType.STATIC) {
            handleStaticUpdate(this.clock.now());
            this.staticStartTime = this.clock.now();
        }

        // Only accept modalities with sufficient confidence.
        if (this.currentTrip != null && confidence >= 75) {
            this.currentTrip.setModality(activity);
        }
    }

    public synchronized boolean isManualMode() {
        return manualMode;
    }

    /**
     * Affects later decisions only; sensing is not restarted, and start reads the flag to choose
     * the initial mode.
     */
    public synchronized void setManualMode(boolean val) {
        if (val != this.manualMode) {
            this.manualMode = val;
        }
    }

    /**
     * Inner class so its clone failure path can use the outer logger. Clones are shallow copies
     * taken by broadcastTrip, addListener and getCurrentTrip.
     */
    public class CurrentTripInfo implements Cloneable {
        private long startTime;
        private double distance;
        /**
         * Provisional distance since the last confirmed step; getDistance includes it until
         * addDistance clears it.
         */
        private double pendingDistance;
        private TripType tripType;
        private Double lastDistance;
        /**
         * True only on copies broadcast by addDistance.
         */
        private boolean notified = false;
        /**
         * The running modality started at modalityStart; finished runs accumulate per modality in
         * modalityDurations.
         */
        private ModalityType currentModality = ModalityType.UNKNOWN;
        private long modalityStart;
        private Map<ModalityType, Long> modalityDurations = new HashMap<ModalityType, Long>();

        private CurrentTripInfo(long startTime, TripType tripType) {
            this.startTime = startTime;
            this.tripType = tripType;
            this.distance = 0.0;
            this.lastDistance = null;
            this.modalityStart = startTime;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                logger.error("LocationCollector", "Failed to clone CurrentTripInfo object", e);
                return null;
            }
        }

        public long getStartTime() {
            return this.startTime;
        }

        /**
         * Confirmed plus provisional distance, so a trip can appear to exceed 200 m because of
         * pending distance alone.
         */
        public double getDistance() {
            return this.distance + pendingDistance;
        }

        public TripType getTripType() {
            return this.tripType;
        }

        /**
         * A confirmed step replaces any provisional distance.
         */
        private void addDistance(double distance) {
            this.distance += distance;
            this.pendingDistance = 0.0;
        }

        /**
         * Becoming static zeroes the confirmed distance but not pendingDistance.
         */
        private void setTripType(TripType tripType) {
            this.tripType = tripType;
            if (tripType == TripType.STATIC) {
                this.distance = 0.0;
            }
        }

        public boolean isNotified() {
            return this.notified;
        }

        /**
         * Picks the modality with the longest total, extending the running one up to now. An empty
         * map gives UNKNOWN, and ties keep whichever entry HashMap yields first. Example: WALKING
         * 5 min against BICYCLE 3 min plus a running 4 min gives BICYCLE. A CAR result is reported
         * as UNKNOWN.
         */
        public ModalityType getDominantModality() {
            ModalityType maxModality = ModalityType.UNKNOWN;
            long maxDuration = 0;
            for (Map.Entry<ModalityType, Long> e : this.modalityDurations.entrySet()) {
                long duration = e.getValue(); 
                if (e.getKey() == this.currentModality) {
                    duration += System.currentTimeMillis() - this.modalityStart;
                }

                if (duration > maxDuration) {
                    maxDuration = duration;
                    maxModality = e.getKey();
                }
            }
            if (maxModality == ModalityType.CAR) {
                maxModality = ModalityType.UNKNOWN;
            }
            return maxModality;
        }

        /**
         * Closes the running modality, adds its length to its total and starts the new one now. It
         * also adds a zero entry for the new modality so getDominantModality can count its running
         * time.
         */
        public void setModality(ModalityType activity) {
            if (activity != this.currentModality) {
                long modalityEnd = System.currentTimeMillis();
                long duration = modalityEnd - this.modalityStart;
                Long previousDuration = this.modalityDurations.get(this.currentModality);
                if (previousDuration == null) {
                    this.modalityDurations.put(this.currentModality, duration);
                } else {
                    this.modalityDurations.put(this.currentModality, duration + previousDuration);
                }
                this.currentModality = activity;
                this.modalityStart = modalityEnd;
                if (!this.modalityDurations.containsKey(this.currentModality)) {
                    this.modalityDurations.put(this.currentModality, 0L);
                }
            }
        }

        /**
         * Overwrites rather than accumulates, so only the latest overlapping fix's distance from
         * the reference counts.
         */
        public void setPendingDistance(double distance) {
            this.pendingDistance = distance;
        }
    }
}
