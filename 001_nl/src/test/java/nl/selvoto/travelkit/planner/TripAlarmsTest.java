/*
 * Checks TripAlarms.scheduleAlarm against the reminder rule. Trip, TripLeg, TripLegStop and Mode
 * instances are built through reflection, with departures set in minutes from one time taken when
 * the test instance is created. The shadow alarm manager then shows the trigger time and the
 * START_ALARM intent carrying the stop id of the leg that is reminded of, or no alarm at all.
 */
package nl.selvoto.travelkit.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import nl.selvoto.travelkit.model.Mode;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.TripLegStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The departure reminder's rule: 5 minutes before the first leg that is not on foot leaves, and
 * only while that moment is still ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class TripAlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void remindsFiveMinutesBeforeTheFirstRideLeaves() throws Exception {
        // The foot leg at 20 minutes is skipped, so the bus at 30 is the one reminded of: the
        // trigger is time + 30 min − 5 min = time + 25 min, with stop id 2.
        Trip trip = trip(leg("foot", 20, 1), leg("bus", 30, 2), leg("train", 50, 3));
        TripAlarms.scheduleAlarm(app, trip);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(minutes(30) - 5 * 60 * 1000, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("nl.selvoto.travelkit.START_ALARM", intent.getAction());
        assertEquals(2, intent.getLongExtra("TRIP_LEG_STOP_ID", 0));
    }

    @Test
    public void aReminderForAnotherTripRemindsOfItsOwnStop() throws Exception {
        TripAlarms.scheduleAlarm(app, trip(leg("bus", 30, 2)));
        TripAlarms.scheduleAlarm(app, trip(leg("train", 60, 7)));
        // The alarm found is the train's, at time + 55 min with stop 7, not the bus alarm at time
        // + 25 min.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(minutes(60) - 5 * 60 * 1000, alarm.getTriggerAtMs());
        assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getLongExtra("TRIP_LEG_STOP_ID", 0));
    }

    @Test
    public void noReminderWhenTheRideLeavesWithinFiveMinutesOrTheTripIsOnFoot() throws Exception {
        // A bus 4 minutes away would be reminded of 1 minute ago, so no alarm is set; the all-foot
        // trip has no ride to remind of.
        TripAlarms.scheduleAlarm(app, trip(leg("bus", 4, 1)));
        TripAlarms.scheduleAlarm(app, trip(leg("foot", 20, 2), leg("foot", 40, 3)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Taken once per test instance, and both the legs and the expected triggers are computed from
     * it, so they agree however long the test runs.
     */
    private final long time = System.currentTimeMillis();

    private long minutes(int minutes) {
        // minutes * 60 is computed as an int, and multiplying by 1000L makes the product a long.
        return time + minutes * 60 * 1000L;
    }

    private Trip trip(TripLeg... legs) throws Exception {
        return make(Trip.class, "mTripLegs", new ArrayList<>(Arrays.asList(legs)));
    }

    /** A leg of the mode that leaves from its stop (with this id) minutes from now. */
    private TripLeg leg(String type, int minutes, long stopId) throws Exception {
        Calendar departure = Calendar.getInstance();
        departure.setTimeInMillis(minutes(minutes));
        // The stop's date is a Calendar at the departure time, and the leg refers to it as its
        // departure stop.
        TripLegStop stop = make(TripLegStop.class, "mDate", departure);
        stop.setId(stopId);
        return make(TripLeg.class, "mMode", make(Mode.class, "mType", type), "mDepartureTripLegStop", stop);
    }

    private static <T> T make(Class<T> type, Object... fields) throws Exception {
        // Creates a model through its no-argument constructor, even a private one, then sets
        // private fields given as name, value pairs. getDeclaredField looks only at the class
        // itself, not its superclasses.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        for (int i = 0; i < fields.length; i += 2) {
            java.lang.reflect.Field field = type.getDeclaredField((String) fields[i]);
            field.setAccessible(true);
            field.set(model, fields[i + 1]);
        }
        return model;
    }
}
