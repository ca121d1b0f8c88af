/*
 * Runs sync passes on a background thread and sets an alarm for the next pass. onStartCommand and
 * DelayedSyncThread call startSync, which either starts run on a new thread or, while one is
 * running, flags that another pass is wanted. run repeats passes until no flag is left, then
 * schedules the alarm and stops the service. The delay comes from retryDelays after an I/O error
 * and from the polling settings otherwise, and the retry position travels in the alarm intent.
 * lock guards the handoff between callers and the worker.
 */
package me.nortavel.ormsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.util.OrmSyncConfig;

public abstract class OrmSyncService extends Service implements Runnable {

	private static Class<? extends OrmSyncService> serviceClass;
	/**
	 * Backoff delays in milliseconds, from 2 seconds up to 2 hours; retryIndex selects one and
	 * stays at the last entry once it gets there.
	 */
	public static final int[] retryDelays = new int[] { 2000, 10000, 30000,
			60000, 240000, 600000, 2400000, 7200000 };

	private AtomicInteger retryIndex = new AtomicInteger(0);
	private AtomicBoolean syncRequested = new AtomicBoolean(false);
	private AtomicBoolean syncing = new AtomicBoolean(false);
	private static final Object lock = new Object();
	/**
	 * Latest start id, handed to stopSelf so that a start arriving during a pass keeps the service
	 * alive.
	 */
	private int lastStartId;

	@Override
	public synchronized int onStartCommand(Intent intent, int flags,
			int startId) {

		super.onStartCommand(intent, flags, startId);
		synchronized (lock) {
			lastStartId = startId;
			cancelAlarm();
			// A null intent, as after a START_STICKY restart, resets backoff to the first delay;
			// an intent without the extra also gives 0.
			if (intent != null)
				retryIndex.set(intent.getIntExtra("me.nortavel.ormsync.OrmSyncService.CURRENT_DELAY",0));
			else
				retryIndex.set(0);
			startSync();
		}
		return START_STICKY;
	}

	private void cancelAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same component match the alarm set by scheduleNextSync, so this
		// cancels any pending wake-up before a new pass.
		PendingIntent callbackIntent = PendingIntent.getService(this, 0,
				new Intent(this, this.getClass()), PendingIntent.FLAG_IMMUTABLE);

		alarmManager.cancel(callbackIntent);

	}

	private List<DelayedSyncThread> pendingThreads = new ArrayList<DelayedSyncThread>();

	/**
	 * Under lock, either starts a worker after deactivating the held delayed threads, so they
	 * cannot start a second pass, or sets syncRequested so the running worker loops once more.
	 */
	final void startSync() {
		synchronized (lock) {
			if (!syncing.get()) {
				for(DelayedSyncThread t : pendingThreads) {
					t.deactivate();
				}
				pendingThreads.clear();
				syncing.set(true);
				new Thread(this).start();
			} else {
				syncRequested.set(true);
				Logger.debug("OrmSyncService",
						"Sync requested, new sync will execute after current sync is finished");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		syncing.set(false);
	}

	@Override
	public void run() {
		syncing.set(true);
		int nextSyncMillis = -1;
		boolean syncAgain;
		int stopId = 0;
		do {
			Logger.debug("OrmSyncService", "Sync started");
			ModelRegistry.init(this);
			prepareSync();
			boolean ioError = performSync();
			if (ioError) {
				// Example: after an error at index 7, the delay is 7200000 ms and the increment
				// gives 8, the array length, so the index is set back to 7.
				nextSyncMillis = retryDelays[retryIndex.get()];
				retryIndex.incrementAndGet();
				if (retryIndex.get() == retryDelays.length) {
					retryIndex.set(retryDelays.length - 1);
				}
			} else {
				retryIndex.set(0);
				getRetryModels();
				List<ServerRecord> pendingRecords = getPendingModels();
				// When records are pending, the next pass comes after 5 minutes if slow polling is
				// enabled and after 30 seconds otherwise; with none pending, it comes after 8
				// hours.
				if (pendingRecords.size() > 0) {
					if (OrmSyncConfig.isSlowPollingEnabled())
						nextSyncMillis = 300000;
					else if (OrmSyncConfig.isFastPollingEnabled())
						nextSyncMillis = 30000;
					else
						nextSyncMillis = 30000;
				} else {
					nextSyncMillis = 28800000;
				}
			}
			Logger.debug("OrmSyncService", "Sync ended");
			// Reading syncRequested and setting syncing under the same lock as startSync means any
			// request either makes this loop repeat or finds syncing false and starts a new
			// worker, so no request is lost.
			synchronized (lock) {
				syncAgain = syncRequested.get();
				syncing.set(syncAgain);
				syncRequested.set(false);
				if (!syncAgain) {
					scheduleNextSync(nextSyncMillis);
					stopId = lastStartId;
				}
			}
		} while (syncAgain);
		// stopSelf with an id stops the service only if no newer start has arrived, so a later
		// onStartCommand keeps it running.
		stopSelf(stopId);
	}

	protected abstract void prepareSync();

	protected abstract List<ServerRecord> getPendingModels();

	protected abstract List<ServerRecord> getRetryModels();

	/**
	 * Runs the adapter directly on the calling thread with an empty extras Bundle, so there is no
	 * iteration limit, and returns true when at least one I/O error was counted.
	 */
	public boolean performSync() {

		MutationSyncAdapter adapter = new MutationSyncAdapter(this, true);
		SyncResult syncResult = new SyncResult();
		Bundle extras = new Bundle();
		ContentProviderClient client = getContentResolver()
				.acquireContentProviderClient(
						ModelRegistry.getInstance().getAuthority());

		adapter.onPerformSync(null, extras, ModelRegistry.getInstance().getAuthority(),
				client, syncResult);
		client.release();

		return syncResult.stats.numIoExceptions > 0;
	}

	private void scheduleNextSync(int sleepDelay) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Calendar execute_after = Calendar.getInstance();
		execute_after.add(Calendar.MILLISECOND, sleepDelay);
		long timeToElapse = execute_after.getTime().getTime();
		Intent intent = new Intent(this, this.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Carries the current backoff position so that the next onStartCommand resumes from it.
		intent.putExtra("me.nortavel.ormsync.OrmSyncService.CURRENT_DELAY", retryIndex.intValue());
		// The PendingIntent made by cancelAlarm matches this one, so its extras are replaced
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeToElapse,
				PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		logNextSyncTime(sleepDelay);
	}

	/**
	 * Treats the delay as milliseconds from the epoch and prints its GMT clock time, so 30000 logs
	 * 00:00:30 and 28800000 logs 08:00:00.
	 */
	private void logNextSyncTime(long time) {
		Calendar sleepTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		sleepTime.setTimeInMillis(time);
		Calendar offset = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		offset.setTimeInMillis(0);
		sleepTime.add(Calendar.HOUR, -offset.get(Calendar.HOUR));

		// Formats the delay as hours, minutes and seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Logger.debug("OrmSyncService",
				"Next sync will start in "
						+ formatter.format(sleepTime.getTime()));

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Finds and caches the first service declared in the manifest whose class extends
	 * OrmSyncService. The local serviceClass shadows the static field, so the cache is written and
	 * read through OrmSyncService.serviceClass. Throws NullPointerException when no services are
	 * declared or none match, and wraps lookup and class-loading failures in RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends OrmSyncService> getSyncServiceClass(
			Context context) {
		if (serviceClass != null) {
			return serviceClass;
		}
		Class<?> serviceClass = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SERVICES);
			ServiceInfo[] services = packageInfo.services;

			if (services == null) {
				throw new NullPointerException(
						"No SyncService found, have you defined an OrmSyncService in your manifest?");
			} else {
				for (ServiceInfo s : services) {
					Class<?> clazz = Class.forName(s.name);
					if (OrmSyncService.class.isAssignableFrom(clazz)) {
						serviceClass = clazz;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
			throw new RuntimeException(ex);
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		if (serviceClass != null) {
			OrmSyncService.serviceClass = (Class<? extends OrmSyncService>) serviceClass;
		} else {
			throw new NullPointerException(
					"No Service class found that extends OrmSyncService class");
		}
		return OrmSyncService.serviceClass;
	}
}
