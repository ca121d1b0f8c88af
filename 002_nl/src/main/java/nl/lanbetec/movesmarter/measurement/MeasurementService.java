/*
 * Runs the background measurement session. It reads start and end dates and flags from its private
 * preferences, switches collection of location and activity data on and off at those times through
 * AlarmManager broadcasts, and uploads collected data on a repeating alarm. handleStart builds the
 * shared collaborators once (auth helper, database, uploader, sensor source, location collector)
 * and registers the uploader as a listener of the collector. From then on the receivers and the
 * preference listener drive startCollection and stopCollection, which flip sensingActive and each
 * record a sensing event. Bound clients reach the instance through LocalBinder for OAuth setup,
 * data requests and observer registration.
 */
package nl.lanbetec.movesmarter.measurement;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Date;
import java.util.EnumSet;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;
import nl.lanbetec.movesmarter.measurement.sensor.impl.ActivitySensor;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DatabaseHelper;
import unnamed.DataUploader;
import unnamed.DatabaseManager;
import unnamed.DebugLog;
import unnamed.DebugLogger;
import unnamed.HandlerScheduler;
import unnamed.LocationCollector;
import unnamed.ObservableSource;
import unnamed.SystemTimeClock;
import unnamed.TripDetectionListener;
import unnamed.TripRecorder;
import unnamed.TripStateListener;

public class MeasurementService extends Service {

	private NotificationManager notificationManager = null;
	private LocationManager locationManager = null;

	/**
	 * Non-null once a notification has been built here; the preference listener and stopCollection
	 * test it to decide whether to show or remove the notification.
	 */
	private Notification foregroundNotification = null;
	private PendingIntent mainActivityIntent = null;

	/**
	 * These three are created and registered in onCreate and unregistered unconditionally in
	 * onDestroy.
	 */
	private ActivityReceiver activityReceiver;
	private LocationReceiver locationReceiver;
	private ShutdownReceiver shutdownReceiver;

	/* To store the epoch of the previous periodic upload task */
	private long lastUploadTime = 0;

	/** Shared preferences */
	private SharedPreferences preferences = null;

	/** Used to schedule start and stop of data collection and the periodic upload. */
	private AlarmManager alarmManager = null;
	
	final Handler handler = new Handler();

	/** Used to start data collection at the configured start date. */
	private PendingIntent startTrigger = null;

	/** Used to stop data collection at the configured end date. */
	private PendingIntent stopTrigger = null;

	/** Used to schedule periodic upload of sensor data. */
	private PendingIntent uploadTrigger = null;

	/** Whether the service has been started. */
	private boolean initialized = false;

	/** Whether a measurement session is currently in progess. */
	private boolean sensingActive = false;

	/** Whether the sensing configuration has changed. */
	private boolean configChanged = false;

	/** Managers that form the core of our measurement application. */
	private DatabaseManager databaseManager;
	private DataUploader dataUploader;
	/**
	 * Shared by the location collector and each TripRecorder; the activity receiver reaches its
	 * activity sensor through it.
	 */
	private ObservableSource sensorHub;
	private LocationCollector sensingManager;
	/**
	 * Replaced by a new recorder on each startCollection; stopSensingComponents stops whichever
	 * one is current.
	 */
	private TripRecorder powerRecorder;
	/**
	 * Holds OAuth consumer keys and tokens; its isAuthorized result gates scheduling of the
	 * periodic upload.
	 */
	private DatabaseHelper authManager;

	/** Wake lock held while the periodic upload runs. */
	private static volatile PowerManager.WakeLock cpuWakeLock = null;

	/** Wake lock held when the global wakelock setting is enabled. */
	private static volatile PowerManager.WakeLock globalWakeLock = null;


	/** Receives detected activities. */
	public class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String activity = intent.getStringExtra("ACTIVITY");
			// A missing CONFIDENCE extra reads as 0.
			int confidence = intent.getIntExtra("CONFIDENCE", 0);

			DebugLog.info("MeasurementService", "Activity detected: " + activity + ", conf = " + confidence);

			if (activity != null) {
				try {
					// valueOf throws IllegalArgumentException when the ACTIVITY extra names no
					// ModalityType constant. The Throwable catch swallows that, and also a null
					// sensorHub before handleStart has run, so a bad broadcast only prints a stack
					// trace.
					ModalityType activityType = ModalityType.valueOf(activity);
					((ActivitySensor) sensorHub.getActivitySensor()).reportActivity(activityType, confidence);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	};

	/**
	 * Receives {@link Location} updates delivered by pending intent.
	 */
	public class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = (Location) intent.getExtras().get("LOCATION");

			DebugLog.info("MeasurementService", "Pending intent for location: " + AppUtils.describeLocation(location));
			// The fix's own time, not the moment of delivery, is passed as the update timestamp.
			sensingManager.onUpdate(location.getTime(), location);
		}
	};

	/** Receives scheduled alarm to start data collection. */
	private BroadcastReceiver startReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("nl.lanbetec.movesmarter.measurement.START_MEASUREMENT_ACTION".equals(intent.getAction())) {
				DebugLog.info("MeasurementService", "Received a broadcast to start measuring...");
				// Alarm-triggered collection is never manual; only handleStart passes the stored
				// sensing_manual flag.
				startCollection(false);
			}
		}
	};

	/** Receives scheduled alarm to stop data collection. */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("nl.lanbetec.movesmarter.measurement.STOP_MEASUREMENT_ACTION".equals(intent.getAction())) {
				DebugLog.info("MeasurementService", "Received a broadcast to stop measuring...");
				stopCollection();
			}
		}
	};

	/** Receives scheduled alarm to upload data. */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Synchronizing on the service and stamping lastUploadTime turns alarms that arrive
			// within 10 seconds of the last accepted one into no-ops. For example, last accepted
			// at 100000 ms and the next at 108000 ms gives 8000, not over 10000, so it is dropped.
			// The stamp is taken before the action is checked.
			synchronized (MeasurementService.this) {
				if (System.currentTimeMillis() - lastUploadTime > 10 * 1000) {
					lastUploadTime = System.currentTimeMillis();

					if ("nl.lanbetec.movesmarter.measurement.PERIODIC_UPLOAD_ACTION".equals(intent.getAction())) {
						DebugLog.debug("MeasurementService", "Received a broadcast to perform periodic upload...");

						// The lock keeps the CPU awake until UploadDataTask.onPostExecute releases
						// it; acquiring while a lock is already held does nothing.
						acquireCpuWakeLock(context);

						// Apply a changed sensing configuration while data collection is active.
						if (sensingActive) {
							// configChanged is set by the uploader's sensingConfigurationChanged
							// callback, and refresh applies it on the next accepted alarm;
							// otherwise tick is called. Both are skipped while no collection runs,
							// so a change seen then stays pending until an alarm arrives during
							// collection.
							if (configChanged) {
								sensingManager.refresh();
								configChanged = false;
							} else {
								sensingManager.tick();
							}
						}

						DataUploader.getInstance().deleteOldLogs();
						// The upload runs off the main thread, and the receiver returns without
						// waiting for it.
						new UploadDataTask().execute();
					}
				}
			}
		}
	};

	/** Listens to changes in the preferences. */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			DebugLog.debug("MeasurementService", "onSharedPreferenceChanged: " + key);
			long start = -1;
			long end = -1;
			long now = System.currentTimeMillis();


			// A date change re-plans the session. A future end is scheduled and a past end stops
			// collection. A future start stops any running collection and schedules the start
			// alarm; otherwise collection starts if the end is still ahead. For example, start one
			// hour ago and end two hours ahead gives scheduleStop(end), then
			// startCollection(false).
			if ("start_date".equals(key) || "end_date".equals(key)) {
				start = preferences.getLong("start_date", -1);
				end = preferences.getLong("end_date", -1);
				boolean sensingStopped = preferences.getBoolean("sensing_stopped", false);

				// sensing_stopped overrides any dates: nothing is scheduled or stopped.
				if (sensingStopped) {
					DebugLog.warn("MeasurementService", "Data collection NOT started - sensing stopped");
				} else {
					if (end > now) {
						scheduleStop(end);
					} else {
						DebugLog.info("MeasurementService", "Stopping data collection because we're past the sensing end date");
						stopCollection();
					}

					if (start > now) {
						if (sensingActive) {
							DebugLog.info("MeasurementService", "Stopping data collection because we're before the sensing start date");
							stopCollection();
						}
						scheduleStart(start);
					} else if (end > now) {
						startCollection(false);
					}
				}
			} else if ("client.android.globalWakelock".equals(key) || "client.android.localWakelock".equals(key)) {
				boolean localWakelock = Boolean.parseBoolean(MeasurementService.this.preferences.getString("client.android.localWakelock", "false"));
				boolean globalWakelock = Boolean.parseBoolean(MeasurementService.this.preferences.getString("client.android.globalWakelock", "false"));

				// The global lock applies only when the global setting is true and the local one
				// false; a true local setting suppresses it. The values are strings parsed with
				// Boolean.parseBoolean, so any text other than "true" (case-insensitive) counts as
				// false.
				boolean wakelock = !localWakelock && globalWakelock;

				if (wakelock && globalWakeLock == null) {
					DebugLog.info("MeasurementService", "Requesting GLOBAL wake lock");
					globalWakeLock = AppUtils.newWakeLock(MeasurementService.this, "Global wakelock");
					globalWakeLock.acquire();
				} else if (!wakelock && globalWakeLock != null) {
					globalWakeLock.release();
					globalWakeLock = null;
				}
			} else if ("permanent_notification".equals(key)) {
				boolean permanentNotification = Boolean.parseBoolean(MeasurementService.this.preferences.getString("permanent_notification", "true"));

				// With the permanent setting on, the notification is added if collection runs and
				// none is shown. With it off, the notification is removed only while collection is
				// idle, because startCollection shows it for the session in that mode.
				if (permanentNotification && sensingActive && foregroundNotification == null) {
					showForegroundNotification();
				} else if (!permanentNotification && !sensingActive && foregroundNotification != null) {
					stopForeground(true);
					foregroundNotification = null;
				}
			}

			// Runs after every key change, so any preference change while authorized and without
			// an upload alarm schedules one.
			if (uploadTrigger == null && authManager != null && authManager.isAuthorized()) {
				schedulePeriodicUpload();
			}
		}
	};
	/**
	 * Bound clients in this process get this instance back through LocalBinder.getService.
	 */
	private final IBinder binder = new LocalBinder();


	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.info("MeasurementService", "Service created...");

		// These services are fetched in onCreate so they exist before handleStart and the
		// receivers use them.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		/* Register the broadcast receiver to receive activity updates */
		IntentFilter iFilter = new IntentFilter("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_ACTIVITY");
		iFilter.addCategory(Intent.CATEGORY_DEFAULT);
		activityReceiver = new ActivityReceiver();
		registerOwnReceiver(activityReceiver, iFilter);

		IntentFilter iFilter2 = new IntentFilter("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_LOCATION");
		iFilter2.addCategory(Intent.CATEGORY_DEFAULT);
		locationReceiver = new LocationReceiver();
		registerOwnReceiver(locationReceiver, iFilter2);

		// The same receiver instance is registered twice, once for the standard power-off action
		// and once for the quickboot one; a single unregisterReceiver call in onDestroy removes
		// every filter registered for it.
		IntentFilter iFilter3 = new IntentFilter(Intent.ACTION_SHUTDOWN);
		shutdownReceiver = new ShutdownReceiver();
		registerReceiver(shutdownReceiver, iFilter3);
		IntentFilter iFilter4 = new IntentFilter("android.intent.action.QUICKBOOT_POWEROFF");
		registerReceiver(shutdownReceiver, iFilter4);

	}


	/**
	 * Registers a receiver for the service's own broadcasts (its alarms and the activity recognition
	 * service), closed to other apps where Android allows it (API 33 on).
	 */
	private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * The null checks cover onDestroy and the shutdown broadcast arriving before handleStart has
	 * built these objects. This neither changes sensingActive nor writes a sensing event;
	 * stopCollection adds both.
	 */
	private void stopSensingComponents() {
		if (sensingManager != null) {
			sensingManager.stop();
		}

		if (powerRecorder != null) {
			powerRecorder.stopRecording();
		}
	}


	@Override
	public void onDestroy() {
		DebugLog.info("MeasurementService", "Stopping service...");
		// cancelAll also removes the foreground notification posted by showForegroundNotification.
		notificationManager.cancelAll();


		stopSensingComponents();

		if (dataUploader != null) {
			dataUploader.close();
			dataUploader = null;
		}

		// The start, stop and upload receivers are registered only in handleStart, which may never
		// have run for a bound-only service. Unregistering a receiver that is not registered
		// throws IllegalArgumentException, which is ignored here.
		if (startReceiver != null) {
			try {
				unregisterReceiver(startReceiver);
			} catch (IllegalArgumentException e) {}
		}

		if (stopReceiver != null) {
			try {
				unregisterReceiver(stopReceiver);
			} catch (IllegalArgumentException e) {}
		}

		if (uploadReceiver != null) {
			try {
				unregisterReceiver(uploadReceiver);
			} catch (IllegalArgumentException e) {}
		}

		// These were registered in onCreate, so they are unregistered without a guard.
		unregisterReceiver(activityReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(shutdownReceiver);

		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}

		// Cancelling the repeating alarm stops further upload broadcasts once the service is gone.
		if (uploadTrigger != null) {
			alarmManager.cancel(uploadTrigger);
			uploadTrigger = null;
		}

		if (globalWakeLock != null) {
			DebugLog.info("MeasurementService", "Releasing GLOBAL wakelock...");
			globalWakeLock.release();
			globalWakeLock = null;
		}

		DebugLog.debug("MeasurementService", "Service stopped");

		// The database is closed last, after the collectors and uploader that use it have been
		// stopped or closed.
		if (databaseManager != null) {
			databaseManager.close();
			databaseManager = null;
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent i, int startId) {
		// Both start entry points delegate to handleStart, whose initialized guard turns repeated
		// starts into no-ops.
		handleStart();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return handleStart();
	}

	/**
	 * Builds the session once and returns START_STICKY, so the system recreates a killed service
	 * and calls onStartCommand again, which re-enters here on a fresh instance.
	 */
	private int handleStart() {
		if (!initialized) {
			initialized = true;

			// The preferences file is named after this class and kept private; the auth helper,
			// uploader and collector all receive this same object.
			preferences = getSharedPreferences(MeasurementService.class.getName(), Context.MODE_PRIVATE);
			DebugLog.info("MeasurementService", "Registering OnSharedPreferenceChangeListener() for " + preferences);
			preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

			authManager = DatabaseHelper.getInstance(preferences);

			this.databaseManager = DatabaseManager.getInstance(this);
			// The uploader needs the database and auth helper, and the collector needs the sensor
			// source, so the construction order matters; the uploader is then registered as a
			// listener of the collector.
			dataUploader = DataUploader.create(this, databaseManager, authManager, preferences);
			sensorHub = new ObservableSource(this, locationManager);
			sensingManager = new LocationCollector(this, null, null, this.sensorHub, databaseManager, preferences, new SystemTimeClock(),
					new HandlerScheduler(), new DebugLogger());
			sensingManager.addListener(dataUploader);
			// Only sensingConfigurationChanged acts: it sets configChanged, which the next upload
			// alarm consumes. The other callbacks are empty.
			dataUploader.addListener(new TripStateListener() {

				@Override
				public void userPropertiesChanged() {
				}

				@Override
				public void mobilityProfilesChanged() {
				}

				@Override
				public void incentivesChanged() {
				}

				@Override
				public void awardsChanged() {
				}

				@Override
				public void tripsChanged() {
				}

				@Override
				public void sensingConfigurationChanged() {
					MeasurementService.this.configChanged = true;
				}

				@Override
				public void deviceStateChanged(EnumSet<SLDeviceState> states) {
				}

			});

			this.registerOwnReceiver(startReceiver, new IntentFilter("nl.lanbetec.movesmarter.measurement.START_MEASUREMENT_ACTION"));
			this.registerOwnReceiver(stopReceiver, new IntentFilter("nl.lanbetec.movesmarter.measurement.STOP_MEASUREMENT_ACTION"));
			this.registerOwnReceiver(uploadReceiver, new IntentFilter("nl.lanbetec.movesmarter.measurement.PERIODIC_UPLOAD_ACTION"));

			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			DebugLog.info("MeasurementService", "GPS: " + AppUtils.isGpsEnabled(locationManager) + " Network location: " + AppUtils.isNetworkEnabled(locationManager) + " Wifi: "
					+ AppUtils.isWifiEnabled(wifiManager) + " Data connection: " + AppUtils.isMobileConnected(connectivityManager));

			// Without authorization, a later saveToken or preference change schedules the upload
			// alarm instead.
			if (authManager.isAuthorized()) {
				schedulePeriodicUpload();
			} else {
				DebugLog.warn("MeasurementService", "Not starting data upload yet - not authorized");
			}

			// Schedule start/stop of data collection and data upload
			long start = preferences.getLong("start_date", -1);
			long end = preferences.getLong("end_date", -1);
			boolean sensingStopped = preferences.getBoolean("sensing_stopped", false);
			boolean manual = preferences.getBoolean("sensing_manual", false);


			// Collection runs only inside [start, end). With start=1000 and end=5000: now=3000
			// starts it and schedules only the stop alarm; now=500 stops it and schedules both
			// alarms; now=5000 stops it and schedules neither. A date of -1, the default when
			// unset, skips all scheduling.
			if (sensingStopped) {
				DebugLog.warn("MeasurementService", "Data collection NOT started - sensing stopped");
			} else if (start == -1 || end == -1) {
				DebugLog.warn("MeasurementService", "Data collection NOT started - no start and end date specified");
			} else {
				long now = System.currentTimeMillis();

				if (now >= start && now < end) {
					startCollection(manual);
				} else {
					DebugLog.warn("MeasurementService", "Data collection NOT started - outside of bounds");
					stopCollection();
				}

				if (start > now) {
					scheduleStart(start);
				}

				if (end > now) {
					scheduleStop(end);
				}
			}

			// With the permanent setting on, which is the default, the notification is shown from
			// service start whether or not collection runs.
			boolean permanentNotification = Boolean.parseBoolean(preferences.getString("permanent_notification", "true"));
			if (permanentNotification) {
				showForegroundNotification();
			}


		} else {
			DebugLog.warn("MeasurementService", "Service already started; ignoring call to handleStart()");
		}

		return START_STICKY;
	}


	private void schedulePeriodicUpload() {
		// The uploadTrigger guard keeps a single alarm. The inexact repeating RTC_WAKEUP alarm
		// fires first about 60 s from now and then roughly every 120 s, waking the device; the
		// receiver's 10-second check drops bunched deliveries.
		if (uploadTrigger == null) {
			DebugLog.info("MeasurementService", "Starting periodic data upload...");
			long now = System.currentTimeMillis();

			Intent i = new Intent("nl.lanbetec.movesmarter.measurement.PERIODIC_UPLOAD_ACTION");
			uploadTrigger = PendingIntent.getBroadcast(MeasurementService.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + 60000L, 120000L, uploadTrigger);
		}
	}

	private void cancelPeriodicUpload() {
		if (uploadTrigger != null) {
			alarmManager.cancel(uploadTrigger);
			uploadTrigger = null;
		}
	}

	public void saveCredentials(String consumerKey, String consumerSecret, String serviceProviderDomain) {
		authManager.setConsumerKeys(consumerKey, consumerSecret, serviceProviderDomain);
	}

	/**
	 * Storing the token is enough to begin uploading; schedulePeriodicUpload does nothing if the
	 * alarm already exists.
	 */
	public void saveToken(String token, String tokenSecret) {
		authManager.setCredentials(token, tokenSecret);
		schedulePeriodicUpload();
	}

	/**
	 * Cancels the upload alarm, then removes stored credentials and clears all database content.
	 * It dereferences authManager and databaseManager, so handleStart must have run.
	 */
	public void clearUploadState() {
		cancelPeriodicUpload();
		authManager.clearCredentials();
		databaseManager.clearAll();
	}



	/**
	 * Schedules wakeup when data collection is supposed to start.
	 */
	private void scheduleStart(long start) {
		// Only one start alarm is kept: the previous one is cancelled and replaced. RTC_WAKEUP at
		// the absolute wall-clock time start wakes the device to deliver it.
		if (startTrigger != null) {
			alarmManager.cancel(startTrigger);
			DebugLog.debug("MeasurementService", "Cancelled previous start trigger");
		}

		Intent i = new Intent();
		i.setAction("nl.lanbetec.movesmarter.measurement.START_MEASUREMENT_ACTION");
		// The start, stop and upload PendingIntents share request code 0 but differ by action, so
		// they stay distinct, and FLAG_CANCEL_CURRENT replaces only an earlier one with the same
		// action.
		startTrigger = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.set(AlarmManager.RTC_WAKEUP, start, startTrigger);
		DebugLog.debug("MeasurementService", "Scheduled a broadcast to start measuring at " + new Date(start));
	}

	/**
	 * Schedules wakeup when data collection is supposed to stop.
	 */
	private void scheduleStop(long end) {
		// Works like scheduleStart, with the stop action and the end time.
		if (stopTrigger != null) {
			alarmManager.cancel(stopTrigger);
			DebugLog.debug("MeasurementService", "Cancelled previous stop trigger");
		}

		Intent i = new Intent();
		i.setAction("nl.lanbetec.movesmarter.measurement.STOP_MEASUREMENT_ACTION");
		stopTrigger = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.set(AlarmManager.RTC_WAKEUP, end, stopTrigger);
		DebugLog.debug("MeasurementService", "Scheduled a broadcast to stop measuring at " + new Date(end));
	}

	void showForegroundNotification() {
		try {
			// The resource class is loaded by name at run time. It must implement
			// MeasurementServiceResourceInterface and have a public no-argument constructor, and
			// it supplies the texts, the icon and the activity opened on tap. Any failure is
			// caught and printed, and the service then is not put in the foreground.
			MeasurementServiceResourceInterface manager = (MeasurementServiceResourceInterface) Class.forName(
					"nl.lanbetec.movesmarter.measurement.MeasurementServiceResourceManager").newInstance();
			DebugLog.info("MeasurementService", manager.getMainActivityClassName(this));
			Intent notificationIntent = new Intent().setClass(this, Class.forName(manager.getMainActivityClassName(this)));
			// With MAIN and LAUNCHER, REORDER_TO_FRONT brings an already running instance of the
			// activity forward instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			mainActivityIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			foregroundNotification = new Notification(
					manager.getNotificationIcon(this),
					manager.getServiceActiveText(this), System.currentTimeMillis());
			foregroundNotification.setLatestEventInfo(getApplicationContext(),
					manager.getServiceTitle(this),
					manager.getServiceStartedMessage(this),
					mainActivityIntent);
			foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			// The same id is used for notify and startForeground, so the foreground call takes
			// over the notification already posted instead of adding a second one.
			notificationManager.notify(42, foregroundNotification);
			startForeground(42, foregroundNotification);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * doInBackground runs on a worker thread through the DataUploader singleton; onPostExecute
	 * runs on the main thread and releases the CPU wake lock taken by the upload receiver.
	 */
	private class UploadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

			DebugLog.info("MeasurementService", "gps: " + AppUtils.isGpsEnabled(locationManager) + " wifi: " + AppUtils.isWifiEnabled(wifiManager) + " networkLocation: "
					+ AppUtils.isNetworkEnabled(locationManager) + " connectivity: " + AppUtils.isMobileConnected(connectivityManager));

			DebugLog.debug("MeasurementService", "UploadDataTask.doInBackground()");
			DataUploader.getInstance().uploadSensorData();
			DataUploader.getInstance().uploadLogs();

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			releaseCpuWakeLock();
			DebugLog.debug("MeasurementService", "UploadDataTask.onPostExecute() done");
		}

	}

	public class LocalBinder extends Binder {
		public MeasurementService getService() {
			return MeasurementService.this;
		}
	}

	/**
	 * sensingActive prevents a double start. The global wake lock follows the same rule as in the
	 * preference listener. With permanent_notification off, the notification is shown only for the
	 * span of the session and is removed in stopCollection.
	 */
	void startCollection(boolean manual) {
		if (!sensingActive) {
			DebugLog.info("MeasurementService", "Starting data collection, manual = " + manual);



			boolean localWakelock = Boolean.parseBoolean(preferences.getString("client.android.localWakelock", "false"));
			boolean globalWakelock = Boolean.parseBoolean(preferences.getString("client.android.globalWakelock", "false"));

			boolean wakelock = !localWakelock && globalWakelock;
			if (wakelock && globalWakeLock == null) {
				DebugLog.info("MeasurementService", "Requesting GLOBAL wake lock");
				globalWakeLock = AppUtils.newWakeLock(this, "Global wakelock");
				globalWakeLock.acquire();
			}

			sensingManager.setManualMode(manual);
			sensingManager.start();

			// Each session gets a fresh recorder over the shared sensor source.
			powerRecorder = new TripRecorder(sensorHub, databaseManager);
			powerRecorder.startRecording();

			sensingActive = true;
			DebugLog.info("MeasurementService", "Data collection started");

			boolean permanentNotification = Boolean.parseBoolean(preferences.getString("permanent_notification", "true"));
			if (!permanentNotification) {
				showForegroundNotification();
			}

			// Records a start event with the current time, the time-zone offset and the
			// collector's manual flag; stopCollection writes the matching event with false.
			DatabaseManager.peekInstance().insertSensingEvent(
					System.currentTimeMillis(),
					AppUtils.getTimeZoneOffset(),
					true,
					sensingManager.isManualMode(),
					"Trip sensing",
					null,
					null);
		} else {
			DebugLog.warn("MeasurementService", "Not starting data collection - already started");
		}
	}

	/**
	 * Only an active session is stopped and logged. sensingActive is cleared either way, so
	 * calling this while idle, as handleStart and the date listener do, has no other effect.
	 */
	void stopCollection() {
		if (sensingActive) {
			DebugLog.info("MeasurementService", "Stopping data collection...");

			stopSensingComponents();


			boolean permanentNotification = Boolean.parseBoolean(preferences.getString("permanent_notification", "true"));
			if (!permanentNotification) {
				// With the permanent setting off, the notification belongs to the session, and
				// stopForeground(true) removes it together with the foreground state.
				stopForeground(true);
				foregroundNotification = null;
			}

			DatabaseManager.peekInstance().insertSensingEvent(
					System.currentTimeMillis(),
					AppUtils.getTimeZoneOffset(),
					false,
					sensingManager.isManualMode(),
					"Trip sensing",
					null,
					null);
		}
		sensingActive = false;
	}

	public void addSensingObserver(TripDetectionListener observer) {
		// Before handleStart has created the collector, observers are dropped without notice.
		if (sensingManager != null) {
			sensingManager.addListener(observer);
		}
	}


	private class ShutdownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On power-off only the collector and recorder are stopped; no sensing event is
			// written and sensingActive keeps its value.
			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWEROFF".equals(intent.getAction())) {
				DebugLog.info("MeasurementService", "Received a shutdown intent ...");
				stopSensingComponents();
			}
		}

	}


	/**
	 * Static and synchronized, so one CPU lock is shared across instances. Release nulls the field
	 * so that the next accepted alarm creates a fresh lock.
	 */
	private static synchronized void acquireCpuWakeLock(Context context) {
		if (cpuWakeLock == null) {
			DebugLog.debug("MeasurementService", "Requesting wake lock");
			cpuWakeLock = AppUtils.newWakeLock(context, "CPU wakelock");
			cpuWakeLock.acquire();
		}
	}

	private static synchronized void releaseCpuWakeLock() {
		if (cpuWakeLock != null) {
			DebugLog.debug("MeasurementService", "Releasing wakelock...");
			cpuWakeLock.release();
			cpuWakeLock = null;
		}
	}

	public LocationCollector getSensingManager() {
		return sensingManager;
	}

	boolean isSensingActive() {
		return sensingActive;
	}

	/**
	 * Sets the provider domain first, then asks for a request token. It returns the URL from
	 * authManager, or null after logging any of the four OAuth exceptions.
	 */
	public String fetchRequestToken(String authorizationUrl) {
		DebugLog.info("MeasurementService", "Trying to retrieve OAuth Request token");
		String authenticationURL = null;
		try {
			authManager.setProviderDomain(authorizationUrl);
			authenticationURL = authManager.fetchRequestToken();
		} catch (OAuthMessageSignerException e) {
			DebugLog.error("MeasurementService", "Failed to sign request", e);
		} catch (OAuthNotAuthorizedException e) {
			DebugLog.error("MeasurementService", "Service provider rejected the consumer", e);
		} catch (OAuthExpectationFailedException e) {
			DebugLog.error("MeasurementService", "Required parameters not correctly set by consumer or service provider", e);
		} catch (OAuthCommunicationException e) {
			DebugLog.error("MeasurementService", "Server communication failed", e);
		}
		return authenticationURL;
	}

	public boolean fetchAccessToken(Uri uri) {
		DebugLog.info("MeasurementService", "Trying to retrieve OAuth Access token");
		// The verifier is taken from the callback URI; the method returns false after logging an
		// OAuth failure.
		String verifier = authManager.extractVerifier(uri);

		try {
			return authManager.fetchAccessToken(verifier);
		} catch (OAuthMessageSignerException e) {
			DebugLog.error("MeasurementService", "Failed to sign request", e);
		} catch (OAuthNotAuthorizedException e) {
			DebugLog.error("MeasurementService", "Service provider rejected the consumer", e);
		} catch (OAuthExpectationFailedException e) {
			DebugLog.error("MeasurementService", "Required parameters not correctly set by consumer or service provider", e);
		} catch (OAuthCommunicationException e) {
			DebugLog.error("MeasurementService", "Server communication failed", e);
		}
		return false;
	}

	public DatabaseHelper getAuthManager() {
		return authManager;
	}

	/**
	 * fetchData and postData use the instance uploader, which exists only between handleStart and
	 * onDestroy.
	 */
	public JSONArray fetchData(String serviceUrl, String accept, JSONObject json) {
		return dataUploader.fetch(serviceUrl, accept, json);
	}

	public JSONArray postData(String serviceUrl, String accept, JSONObject json) {
		return dataUploader.post(serviceUrl, accept, json);
	}

	public void flushData() {
		// Goes through the DataUploader singleton rather than the field.
		DataUploader.getInstance().flush();
	}
}
