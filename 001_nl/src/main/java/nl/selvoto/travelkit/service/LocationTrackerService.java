/*
 * Keeps the current user's stored position up to date while the GPS setting allows it. On first
 * start it observes the setting_GPS setting. Each change runs invalidateView: mode 1 requests
 * location updates, and mode 0 starts a short timer that stops the service unless the mode changes
 * back. TrackerLocationListener filters fixes and calls updateLocation, which records the fix,
 * starts a geocode thread, saves the user's coordinates and notifies observers of the user row.
 * The last coordinates, required accuracy, current mode and stop timer are package-private fields
 * shared with the listener and the stop thread.
 */
package nl.selvoto.travelkit.service;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.ModelLoader;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.other.MoopSetting;
import nl.selvoto.travelkit.planner.SettingsStore;

public class LocationTrackerService extends Service implements InvalidateListener {

    static final String logTag = LocationTrackerService.class.getSimpleName();

    /**
     * StopServiceThread reads this after its delay to decide whether stopping is still wanted.
     */
    int currentMode = -1;
    /**
     * Latitude and longitude both 0.0 mean no fix yet; the listener and startLocationUpdates both
     * test for this pair.
     */
    double lastLongitude = 0.0d;
    double lastLatitude = 0.0d;
    private int lastMode;
    private LocationListener locationListener;
    private LocationListener gpsListener;
    private LocationManager locationManager;
    /**
     * Accuracy in meters of the last accepted fix; a new fix at least this accurate is accepted.
     * It starts at 1000, the same value the listener gives fixes that have no accuracy.
     */
    float requiredAccuracy = 1000.0f;
    private boolean started = false;
    /**
     * The pending stop thread, if any; clearing or replacing this reference cancels an older
     * thread, because that thread checks its identity before stopping the service.
     */
    Thread stopTimer;
    private ModelLoader<MoopSetting> settingObserver;
    /**
     * Prevents listeners from being registered twice; stopLocationUpdates resets it.
     */
    private boolean updatesRequested = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Repeated start commands reach this method, but the observer is created only once.
        if (!this.started) {
            this.started = true;
            startSetting();
        }
        // 1 is START_STICKY, so the system recreates the service after killing it.
        return 1;
    }

    private void startSetting() {
        if (this.settingObserver == null) {
            this.settingObserver = SettingsStore.observeSetting(this, this, "setting_GPS");
            this.settingObserver.observe();
            // Calling invalidateView directly applies the stored mode at once instead of waiting
            // for the first change.
            invalidateView();
        }
    }

    /**
     * Called on every change of the observed setting. lastMode keeps the previous value so that
     * applyMode acts only on a change. On the first call lastMode is -1, so any stored mode is
     * applied.
     */
    @Override
    public void invalidateView() {
        this.lastMode = this.currentMode;
        this.currentMode = this.settingObserver.getModel().getIntValue();
        applyMode();
    }

    private void applyMode() {
        // Example: a change from 1 to 1 does nothing; 1 to 0 starts a stop timer; 0 to 1 cancels
        // the timer and requests updates, which is a no-op if updates are already requested.
        if (this.lastMode != this.currentMode) {
            if (this.currentMode == 0) {
                startStopTimer();
            } else if (this.currentMode == 1) {
                // Dropping the reference makes a sleeping StopServiceThread find it is no longer
                // current, so it returns without stopping the service.
                this.stopTimer = null;
                startLocationUpdates();
            }
        }
    }

    private void startLocationUpdates() {
        if (!this.updatesRequested) {
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            }
            if (this.locationManager != null) {
                Criteria locationCriteria = new Criteria();
                locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationCriteria.setAltitudeRequired(false);
                locationCriteria.setBearingRequired(false);
                locationCriteria.setCostAllowed(true);
                // With enabledOnly true, a null result means no matching provider is enabled, so
                // the service stops itself.
                String provider = this.locationManager.getBestProvider(locationCriteria, true);
                if (provider == null) {
                    stopSelf();
                } else {
                    // When the best provider is not the network one, fixes are requested from it
                    // and from the network provider through separate listeners, each only if that
                    // provider is enabled. A minimum time and distance of 0 ask for every fix.
                    if (!provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        this.locationListener = new TrackerLocationListener(this);
                        this.gpsListener = new TrackerLocationListener(this);
                        if (this.locationManager.isProviderEnabled(provider)) {
                            this.locationManager.requestLocationUpdates(provider, 0, 0.0f, this.gpsListener);
                        }
                        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this.locationListener);
                        }
                        // Seeds the position from the last known fixes when none has been
                        // recorded; getLastKnownLocation may return null, which the listener
                        // ignores.
                        if (this.lastLatitude == 0.0d && this.lastLongitude == 0.0d) {
                            this.locationListener.onLocationChanged(this.locationManager.getLastKnownLocation(provider));
                            this.locationListener.onLocationChanged(this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                        }
                    } else {
                        this.locationListener = new TrackerLocationListener(this);
                        this.locationManager.requestLocationUpdates(provider, 0, 0.0f, this.locationListener);
                        if (this.lastLatitude == 0.0d && this.lastLongitude == 0.0d) {
                            this.locationListener.onLocationChanged(this.locationManager.getLastKnownLocation(provider));
                        }
                    }
                    this.updatesRequested = true;
                }
            }
        }
    }

    /**
     * The accepted accuracy becomes the threshold for later fixes, and every accepted fix starts a
     * new geocode thread.
     */
    final void updateLocation(double latitude, double longitude, float accuracy) {
        this.lastLatitude = latitude;
        this.lastLongitude = longitude;
        this.requiredAccuracy = accuracy;
        new GeocodeThread(this, latitude, longitude).start();
        User currentUser = TravelKitApplication.getCurrentUser(this);
        currentUser.setLatitude(latitude);
        currentUser.setLongitude(longitude);
        new EntityLoader(this, User.class).save(currentUser);
        // Notifies observers of the user's content URI so that views bound to the user reload the
        // new position.
        getContentResolver().notifyChange(MetaTable.forClass(User.class).getUri(currentUser), null);
    }

    /**
     * Each call starts a new thread and replaces the reference, which cancels any earlier timer.
     */
    private void startStopTimer() {
        this.stopTimer = new StopServiceThread(this);
        this.stopTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // settingObserver is set only once startSetting has run, so a service that never started skips
        // this cleanup.
        if (this.settingObserver != null) {
            stopLocationUpdates();
            this.settingObserver.stop();
        }
    }

    /**
     * Removes both listeners and clears the flag so that a later mode 1 registers them again.
     */
    private void stopLocationUpdates() {
        if (this.locationManager != null) {
            if (this.locationListener != null) {
                this.locationManager.removeUpdates(this.locationListener);
                this.locationListener = null;
            }

            if (this.gpsListener != null)  {
                this.locationManager.removeUpdates(this.gpsListener);
                this.gpsListener = null;
            }

        }
        this.updatesRequested = false;
    }
}
