/*
 * Switches GPS location updates on and off and passes each fix to listeners and to the optional
 * CSV log. start subscribes through the Handler and sets a repeating one-minute alarm whose
 * broadcast reaches toggleReceiver. On each alarm the receiver stops everything once the optional
 * maximum detection time is passed, turns GPS off when no fix has come for over a minute, and
 * turns it back on after the current retry interval. subscribed, resubscribe, retryIndex and
 * lastUpdateTime carry this state between alarms. lastUpdateTime is refreshed by each fix,
 * subscribe and unsubscribe, so the gap measured is since the latest of these. stop cancels the
 * alarm, unregisters the receiver and drops pending subscriptions before unsubscribing.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.io.PrintStream;
import java.util.Locale;

import unnamed.Broadcaster;
import unnamed.DateFormats;
import unnamed.DebugLog;

public class GpsSensor extends Broadcaster {
	private LocationManager locationManager;
	private LocationListener locationListener;
	private GnssStatus.Callback gpsStatusListener;
	private PendingIntent alarmIntent = null; // broadcast fired by the repeating alarm that checks the GPS state
	/**
	 * Indexed by retryIndex: how long GPS stays off before an alarm turns it on again; every entry
	 * is one minute.
	 */
	private static final long[] retryIntervals = new long[] { 60 * 1000,
		60 * 1000, 60 * 1000, 60 * 1000, 60 * 1000, 60 * 1000 };
	/**
	 * Advances on each re-enable and is clamped to the last index; unsubscribe(false) resets it to
	 * 0.
	 */
	private int retryIndex = 0;
	private long maxDetectionTime = -1; // Maximum detection time in minutes, or -1 for none
	/**
	 * Wall-clock time of the last start, used for the maximum detection check; reset to 0 by stop.
	 */
	private long runningSince = 0;
	private boolean subscribed; // Are we currently subscribed to GPS Location updates?
	private boolean resubscribe; // Should we try to renable GPS updates if they are off?
	private long lastUpdateTime = 0; // The timestamp when the last location update was received from the GPS service, or when subscription to it started
	/**
	 * Created on the constructing thread, so subscribe runs on that thread's Looper and GNSS
	 * status callbacks arrive there too.
	 */
	final Handler handler = new Handler();
	AlarmManager alarmManager = null;

	private BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("nl.lanbetec.movesmarter.measurement.TOGGLE_GPS_ACTION".equals(action)) {
				final String TAG = "GPSSensor";
				DebugLog.info(TAG, "Received a broadcast to check if GPS status needs to be toggled...");
				try {
					long currentTime = System.currentTimeMillis();

					/*
					 * If a max detection time is set, shut down once it has been exceeded
					 */
					if (maxDetectionTime > 0) {
						// maxDetectionTime is in minutes: a value of 30 stops GPS once more than
						// 1,800,000 ms have passed since start.
						if ((currentTime - runningSince) > (maxDetectionTime * 60 * 1000)) {
							DebugLog.info(TAG, "Turning off GPS since the max detection time has been exceeded");
							// unsubscribe(false) clears resubscribe, so later alarms leave GPS
							// off.
							unsubscribe(false);
							return;
						}
					}
	
					long timeSinceLastGPSUpdate = currentTime - lastUpdateTime;

					DebugLog.debug(TAG, "Checking if we need to toggle GPS status... (last update: " + (timeSinceLastGPSUpdate / 1000) + "s ago)");

					if (subscribed) {
						// check if we received a location update recently, if not, disable GPS
						if (timeSinceLastGPSUpdate > 60 * 1000) {
							if (retryIndex < retryIntervals.length) {
								DebugLog.info(TAG, "Disabling GPS for " + (retryIntervals[retryIndex] / 1000) + "s - No location updates within allowed interval (has been on for " + (timeSinceLastGPSUpdate / 1000) + "s); will try again later");
								// Passing true keeps resubscribe set and retryIndex unchanged, so
								// a later alarm turns GPS back on.
								unsubscribe(true);
							} else {
								DebugLog.info(TAG, "Disabling GPS; no location update received after last timeout; will not try again");
								unsubscribe(false);
							}
						}
					} else {
						// Example: GPS turned off at time t with retryIndex 0; the first alarm
						// seeing more than 60 s since t subscribes again and moves retryIndex to
						// 1.
						if (resubscribe && timeSinceLastGPSUpdate > retryIntervals[retryIndex] && retryIndex < retryIntervals.length) {
							DebugLog.info(TAG, "Re-enabling GPS again (has been off for " + (timeSinceLastGPSUpdate / 1000) + "s)");
							retryIndex++;
							// Clamping keeps later retries on the last interval instead of
							// indexing past the array.
							if (retryIndex >= retryIntervals.length) {
								retryIndex = retryIntervals.length - 1;
							}
							GpsSensor.this.subscribe();
						}
					}
				} catch (Throwable t) {
					// Catching Throwable keeps a failure from escaping onReceive; the next alarm
					// checks again.
					DebugLog.error(TAG, "run() method to check and toggle GPS status encountered an exception that would have caused it to terminate: ", t);
				}
			}

		}
	};

	public GpsSensor(Context context, LocationManager locationManager, PrintStream log) {
		super(context, log);

		if (log != null) {
			log.println("#Tdevice,Tsensor,latitude,longitude,accuracy,altitude,bearing,speed");
		} else {
			DebugLog.warn("GPSSensor", "GPS logging disabled");
		}

		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		this.locationManager = locationManager;
		this.locationListener = new GpsLocationListener();
		this.gpsStatusListener = new GpsStatusListener();
	}

	/**
	 * Posts the work to the handler, so a call returns before the subscription exists; stop
	 * removes a post that has not yet run.
	 */
	private synchronized void subscribe() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Resetting lastUpdateTime gives a fresh minute before the no-fix check can turn
				// GPS off.
				lastUpdateTime = System.currentTimeMillis();

				DebugLog.info("GPSSensor", "Subscribing to GPS location updates");
				if (!subscribed) {
					try {
						// Asks for GPS fixes at most every 5000 ms, with no minimum distance
						// between them.
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 5000L,
								0, locationListener);
					} catch (Exception e) {
						DebugLog.error("GPSSensor", "Could not subscribe to gps location updates", e);
					}
					// Status callbacks are delivered on the handler's thread.
					locationManager.registerGnssStatusCallback(gpsStatusListener, handler);
				} else {
					DebugLog.warn("GPSSensor", "Ignoring call to subscribe to GPS location updates - already subscribed");
				}
				subscribed = true;
				// With resubscribe set, the alarm turns GPS back on after a no-fix timeout.
				resubscribe = true;
			}
		});
	}

	@Override
	public synchronized void start(Object... params) {
		// An optional first parameter of type Long sets the maximum detection time in minutes;
		// anything else, including an Integer, means no limit.
		if (params.length > 0 && params[0] instanceof Long)
			this.maxDetectionTime = (Long) params[0];
		else
			maxDetectionTime = -1;
		DebugLog.debug("GPSSensor", "Starting GPS ...");
		runningSince = System.currentTimeMillis();
		DebugLog.info("GPSSensor", "GPS started, detection time = " + maxDetectionTime);
		subscribe();

		// Registered before the alarm is set, so the first alarm is received; closed to other apps
		// where Android allows it (API 33 on).
		IntentFilter toggleFilter = new IntentFilter("nl.lanbetec.movesmarter.measurement.TOGGLE_GPS_ACTION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(toggleReceiver, toggleFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(toggleReceiver, toggleFilter);
		}

		/*
		 * Start the repeating alarm which takes care of toggling GPS on/off
		 */
		Intent intent = new Intent("nl.lanbetec.movesmarter.measurement.TOGGLE_GPS_ACTION");

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any PendingIntent left from an earlier
		// start with a fresh one.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The first alarm fires one minute from now and then about every minute; RTC_WAKEUP wakes
		// the device, and inexact timing lets Android batch it with other alarms.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 60 * 1000, alarmIntent);
	}

	@Override
	public synchronized void stop() {
		// Dropping queued handler work first keeps a subscribe posted before stop from running
		// after the unsubscribe below.
		handler.removeCallbacksAndMessages(null);
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
			alarmIntent = null;
		}
		// A non-zero runningSince means start registered the toggle receiver.
		if (runningSince > 0) {
			try {
				context.unregisterReceiver(toggleReceiver);
			} catch (IllegalArgumentException e) {
				// ignore this exception, it is thrown if the receiver is not registered
			}
			runningSince = 0;
		}
		// Passing false clears resubscribe and retryIndex, so a later start begins from the first
		// retry interval.
		unsubscribe(false);
		DebugLog.info("GPSSensor", "Stopped");

	}

	/**
	 * Always marks the sensor unsubscribed and restarts the gap timer, even when it was not
	 * subscribed.
	 */
	private synchronized void unsubscribe(boolean resubscribe) {
		DebugLog.info("GPSSensor", "Unsubscribing from GPS location updates (resubscribe: " + resubscribe + ")");
		if (subscribed) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (IllegalArgumentException e) {
				// ignore this exception
			}
			try {
				locationManager.unregisterGnssStatusCallback(gpsStatusListener);
			} catch (IllegalArgumentException e) {
				// ignore this exception
			}
		} else {
			DebugLog.warn("GPSSensor", "Attempting to unsubscribe while not subscribed - ignored");
		}
		lastUpdateTime = System.currentTimeMillis();
		this.resubscribe = resubscribe;
		this.subscribed = false;
		// Only a final stop resets retries; a timeout keeps retryIndex for the next interval.
		if (!resubscribe)
			retryIndex = 0;
	}

	private class GpsLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			long time = System.currentTimeMillis();
			// Any fix resets the gap that the alarm checks, which keeps GPS on while fixes arrive
			// at least once a minute.
			lastUpdateTime = time;
			DebugLog.debug("GPSSensor", "Location changed: " + location);
			if (log != null) {
				// The row follows the constructor's header: device time, fix time, then latitude,
				// longitude, accuracy, altitude, bearing and speed.
				log.printf(Locale.ENGLISH, "%s,%s,%f,%f,%f,%f,%f,%f%n",
						DateFormats.formatTimeMillis(time),
						DateFormats.formatTimeMillis(location.getTime()),
						location.getLatitude(), location.getLongitude(),
						location.getAccuracy(), location.getAltitude(),
						location.getBearing(), location.getSpeed());
			}
			// Listeners get the Location itself, stamped with the device time at which it was
			// received.
			notifyListeners(time, location);
		}

		public void onProviderDisabled(String provider) {
			DebugLog.warn("GPSSensor", "Provider disabled: " + provider);
		}

		public void onProviderEnabled(String provider) {
			DebugLog.info("GPSSensor", "Provider enabled: " + provider);
		}

		/**
		 * Only logs the change; provider status does not affect toggling.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String statusString = "Unknown";
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				statusString = "Out of Service";
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				statusString = "Temporarily unavailable";
				break;
			case LocationProvider.AVAILABLE:
				statusString = "Available";
				break;
			}
			DebugLog.info("GPSSensor", "Provider status changed: " + provider
					+ " is now " + statusString);
		}
	}

	/**
	 * GpsStatus listeners are refused from Android 12 (API 31) on: GnssStatus events are handed to the
	 * GpsStatus handling instead.
	 */
	private static class GpsStatusListener extends GnssStatus.Callback {
		@Override
		public void onStarted() {
			onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		}

		@Override
		public void onStopped() {
			onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		}

		@Override
		public void onFirstFix(int ttffMillis) {
			onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}

		/**
		 * Satellite status events are skipped, so only start, stop and first fix are logged; the
		 * GnssStatus callbacks above map onto these older GpsStatus event codes.
		 */
		public void onGpsStatusChanged(int event) {
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
				return;

			String statusString = "Unknown";
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				statusString = "Started";
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				statusString = "Stopped";
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				statusString = "First fix acquired";
				break;
			}
			DebugLog.debug("GPSSensor", "GPS status is now " + statusString);
		}
	}
}
