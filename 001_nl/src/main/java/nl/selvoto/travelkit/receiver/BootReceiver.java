/*
 * After the device boots, reschedules the reminder for the first trip with geofencing enabled,
 * because AlarmManager alarms are cleared on reboot. The select string loads each leg's departure
 * stop and mode for TripAlarms.scheduleAlarm. It ignores other actions.
 */
package nl.selvoto.travelkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.planner.TripAlarms;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Trip trip = (Trip) new EntityLoader(context, Trip.class).select("mTripLegs(mDepartureTripLegStop,mMode)").where("mGeofenceEnabled = ?", Boolean.valueOf(true)).first();
            if (trip != null) {
                TripAlarms.scheduleAlarm(context, trip);
                Logger.info(new Object[]{"boot scheduleNotificationIfNeeded"});
            } else {
                Logger.info(new Object[]{"boot trip is null"});
            }
        }
    }
}
