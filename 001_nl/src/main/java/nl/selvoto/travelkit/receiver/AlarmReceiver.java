/*
 * Delivers a departure reminder. When the alarm broadcast arrives, it loads the trip leg stop
 * named by the TRIP_LEG_STOP_ID extra and, if a trip with geofencing enabled exists, posts a
 * notification that opens that trip. scheduleAlarm and cancelAlarm both build the START_ALARM
 * action with request code 0, so their broadcast pending intents match: a new schedule replaces
 * the pending alarm, and a cancel removes it. A partial wake lock keeps the CPU running while the
 * reads and the notification happen.
 */
package nl.selvoto.travelkit.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.planner.TripAlarms;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        // The select string eagerly loads the leg, mode and destination relations that
        // departureReminderText and the trip lookup need.
        TripLegStop stop = (TripLegStop) new EntityLoader(context, TripLegStop.class).select("mTripLeg(mMode),mDestinationForTripleg(mMode,mArrivalTripLegStop,mTrip(mPlannerRequestOv))").findById(Long.valueOf(intent.getExtras().getLong("TRIP_LEG_STOP_ID")));
        Logger.info(new Object[]{"Alarm woken up"});
        if (stop != null) {
            // The trip is the first one with geofencing enabled; it is not looked up through the
            // stop.
            Trip trip = (Trip) new EntityLoader(context, Trip.class).select("mPlannerRequestOv").where("mGeofenceEnabled = ?", Boolean.valueOf(true)).first();
            if (trip != null) {
                Logger.info(new Object[]{"sending notification TripId: " + trip.getId()});
                String contentTitle = stop.getName();
                String text = TripAlarms.departureReminderText(context, stop);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(contentTitle);
                bigTextStyle.bigText(text);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(DrawableIds.ic_notification).setContentTitle(contentTitle).setAutoCancel(true).setStyle(bigTextStyle).setContentText(text);
                Intent resultIntent = TravelIntents.tripIntent(context, trip);
                // NEW_TASK is needed because the activity is started from outside any activity.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears every notification this app has posted before posting, so only this
                // reminder remains visible.
                mNotificationManager.cancelAll();
                // Uses the trip id as the notification id, the same key GeofenceService uses, so a
                // later notification for this trip replaces this one.
                mNotificationManager.notify((int) trip.getId(), mBuilder.build());
            }
        }
        wl.release();
    }

    /**
     * alarmTime is wall-clock milliseconds; RTC_WAKEUP wakes the device at that time.
     * FLAG_UPDATE_CURRENT puts the new stop id into any matching pending intent.
     */
    public void scheduleAlarm(Context context, long alarmTime, long tripLegStopId) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("nl.selvoto.travelkit.START_ALARM");
        intent.putExtra("TRIP_LEG_STOP_ID", tripLegStopId);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        Logger.info(new Object[]{"Alarm set, going in " + (alarmTime - System.currentTimeMillis()) + " milli's"});
    }

    public void cancelAlarm(Context context) {
        // Pending intents match on action and request code, not on extras, so this finds the alarm
        // set by scheduleAlarm whatever stop id it carries.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent("nl.selvoto.travelkit.START_ALARM"), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
    }
}
