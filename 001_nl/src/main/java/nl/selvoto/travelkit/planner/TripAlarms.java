package nl.selvoto.travelkit.planner;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.receiver.AlarmReceiver;
import nl.selvoto.travelkit.service.GeofenceService;

public class TripAlarms {
    /**
     * Returns the geofencing API PendingIntent to be used for the geofencing API
     * @param   context Application Context
     * @return  PendingIntent an intent which calls out to the service GeofenceService
     */
    public static PendingIntent geofencePendingIntent(Context context) {
        return PendingIntent.getService(
                context,
                0,
                new Intent(context, GeofenceService.class),
                // mutable: the location service fills in the transition
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Schedules an alarm for a particular trip at time t-5mins
     *
     * @param   context application context
     * @param   trip Trip to schedule the alarm for
     */
    public static void scheduleAlarm(Context context, Trip trip) {

        TripLegStop stopToAlertAt = null;

        //
        // Find the first TripLeg which is not on foot; the alarm is anchored to its departure stop.
        //
        for (int i = 0; i < trip.getLegs().size(); i++) {
            if ( !trip.getLegs().get(i).getMode().getKey().equals("foot") ) {
                stopToAlertAt = trip.getLegs().get(i).getDepartureStop();
                break;
            }
        }

        if (stopToAlertAt == null)
            return;

        if (stopToAlertAt.getTime().getTimeInMillis() - 300000 > Calendar.getInstance().getTimeInMillis()){
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.scheduleAlarm(context, stopToAlertAt.getTime().getTimeInMillis() - 300000, stopToAlertAt.getId());
            Logger.log(new Object[] { "setting alarm TripId: " + trip.getId() });
        }
    }

	/**
	 * Returns a transit alert string of indicating the departure alert
	 * @param	stop The TripLegStop to generate departure reminder about
	 * @return	String
	 */
	public static String departureReminderText(Context c, TripLegStop stop) {
		String modeName = stop.getDepartureLeg().getMode().getName();
		
		String finalStr = "";
		
		if (stop.getDepartureLeg().getDirection() != null) {
			finalStr = c.getResources().getString(
					StringResourceIds.mode_to_destination_departs_in_5_minutes_from_departure, 
					modeName, 
					stop.getDepartureLeg().getDirection(), 
					stop.getName());
		} else {
			finalStr = c.getResources().getString(
					StringResourceIds.mode_departs_in_5_minutes_from_departure, 
					modeName, 
					stop.getName());
		}
		
		// uppercase first char of string
		finalStr = String.valueOf(finalStr.charAt(0)).toUpperCase() +  finalStr.substring(1, finalStr.length());
		
		return finalStr;
	}
	
	/**
	 * Returns a transfer reminder string for a leg transfer
	 * 
	 * @param	c Application Context
	 * @param	stop TripLegStop
	 * @return	String
	 */
	public static String transferText(Context c, TripLegStop stop) {
		String transerModeStr = stop.getLeg().getMode().getName();
		
		if (stop.getLeg().getMode().getKey().equals("train")) {
			if (stop.getPlatform() != null) {
				transerModeStr += " ("+ stop.getPlatform() +")";
			}
		} else {
			transerModeStr += " "+ stop.getLeg().getLineName();
		}

		String transferDirection = (stop.getLeg() != null) ? (" " + c.getResources().getString(StringResourceIds.direction_1s_lc, stop.getLeg().getDirection())) : "";
		
		return c.getResources().getString(StringResourceIds.transfer_to_mode_to_destination, transerModeStr, transferDirection);
	}
	
	public static String arrivedText(Context c) {
		return c.getResources().getString(StringResourceIds.trip_guard_notification_arrived);
	}
	
	/**
	 * Generates a list of geofences for a particular trip
	 * 
	 * @param	trip The Trip to generate Geofences for
	 * @return	List of geofences attached to the arrival stop of every leg
	 * 			that is not on foot.
	 */
	public static List<Geofence> geofencesFor(Trip trip) {
		List<Geofence> geofences = new ArrayList<Geofence>();
		
		if (trip.isTripGuardEnabled() && trip.getLegs().size() > 0) {
			for (int i=0; i < trip.getLegs().size(); i++) {
				if ( !trip.getLegs().get(i).getMode().getKey().equals("foot") ) {
					geofences.add(geofenceFor(trip.getLegs().get(i).getArrivalStop()));
				}
			}
		}
		
		return geofences;
	}
	
	/**
	 * Generates a geofence object for a particular TripLegStop
	 * 
	 * @param	stop TripLegStop to generate a Geofence object for
	 * @return	Geofence
	 */
	public static Geofence geofenceFor(TripLegStop stop) {
		
		return new Geofence.Builder()
			.setCircularRegion(stop.getLatitude(), stop.getLongitude(), 120f) // 120 m radius
			.setTransitionTypes(1)
			.setRequestId(String.valueOf(stop.getId()))
			.setExpirationDuration(-1L)
			.build();
	}
}
