/*
 * Plans the same Stationsplein-to-Veldhoven trip as PlanTripTest with its static helpers, opens
 * the third trip, and exercises the menu actions of the trip and leg screens. Favourites, guarding
 * and deletion are checked on the stored Trip and TripLeg rows read through EntityLoader, polled
 * with waitFor because the screens save in the background. The departure reminder is found among
 * the shadow AlarmManager's alarms by its action. Geofences are read from LocationClient's static
 * map. Menu states are checked on a freshly built activity for the same intent, which reloads the
 * stored trip.
 */
package nl.selvoto.travelkit.ui.activity;

import static nl.selvoto.travelkit.ui.activity.PlanTripTest.choose;
import static nl.selvoto.travelkit.ui.activity.PlanTripTest.clickMenu;
import static nl.selvoto.travelkit.ui.activity.PlanTripTest.sync;
import static nl.selvoto.travelkit.ui.activity.PlanTripTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.location.LocationClient;

import java.lang.reflect.Method;
import java.util.Map;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.service.GeofenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * What the trip screens offer on a planned trip, from the app's start: the star, the trip guard
 * (departure reminder, reboot, geofences), calendar, share, navigation and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class TripActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void starsTripAndLegThenTheTripsStarRemovedDeletesIt() throws Exception {
        // Each test plans its own trip from the start screen.
        TripDetailActivity detail = openTrip();
        long tripId = detail.trip.getId();
        clickMenu(detail, Id.menu_star);
        assertTrue(new EntityLoader<Trip>(app, Trip.class).findById(tripId).isFavorite());
        // A second trip screen built from the same intent reloads the trip. Its prepared menu
        // shows the starred item only if the star was stored.
        TripDetailActivity again = Robolectric.buildActivity(TripDetailActivity.class, detail.getIntent()).setup().get();
        waitFor(() -> again.trip != null);
        assertTrue(menu(again).findItem(Id.menu_starred).isVisible());

        ListView legs = (ListView) detail.findViewById(android.R.id.list);
        shadowOf(legs).populateItems();
        legs.getChildAt(1).performClick();
        TripLegDetailActivity bus = (TripLegDetailActivity) AppStartTest.next(detail);
        waitFor(() -> bus.leg != null);
        clickMenu(bus, Id.menu_star);
        // The leg's favourite flag is saved asynchronously, so the stored row is polled.
        waitFor(() -> new EntityLoader<TripLeg>(app, TripLeg.class).findById(bus.leg.getId()).isFavorite());
        TripLegDetailActivity busAgain = Robolectric.buildActivity(TripLegDetailActivity.class, bus.getIntent()).setup().get();
        waitFor(() -> busAgain.leg != null);
        assertTrue(menu(busAgain).findItem(Id.menu_starred).isVisible());

        // The starred item on the rebuilt screen removes the star. The screen then finishes and
        // the trip row is deleted.
        clickMenu(again, Id.menu_starred);
        assertTrue(again.isFinishing());
        waitFor(() -> new EntityLoader<Trip>(app, Trip.class).findById(tripId) == null);
    }

    @Test
    public void guardSetsTheReminderAndFencesWhichNotifyAndComeBackAfterBoot() throws Exception {
        TripDetailActivity detail = openTrip();
        long tripId = detail.trip.getId();
        // The departure time of leg 1, the bus leg, is the reference for the reminder.
        long departure = detail.trip.getLegs().get(1).getDepartureTripLegStop().getTime().getTimeInMillis();
        clickMenu(detail, Id.menu_guard);
        waitFor(() -> new EntityLoader<Trip>(app, Trip.class).findById(tripId).isGeofenceEnabled());

        // the reminder: 5 minutes before the bus leaves; firing it posts the notification
        ScheduledAlarm alarm = reminder();
        // The reminder fires 5 × 60 × 1000 = 300000 ms before the bus departure.
        assertEquals(departure - 5 * 60 * 1000, alarm.getTriggerAtMs());
        // Firing it means broadcasting the intent saved in the alarm's PendingIntent. The idle
        // then lets the receiver post the notification.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's notification is the first one posted, and its title extra is the
        // departure stop's name.
        assertEquals("Station", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // after a reboot the guarded trip's reminder is set again
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(reminder());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver must restore the same trigger time.
        assertEquals(departure - 5 * 60 * 1000, reminder().getTriggerAtMs());

        // the fence at the bus leg's arrival: entering it notifies the change to the last walk
        Map<String, PendingIntent> fences = LocationClient.getGeofences();
        // Only one fence is set, at the bus leg's arrival stop. Its map key is the fence's request
        // id.
        assertEquals(1, fences.size());
        String stopId = fences.keySet().iterator().next();
        // Sends the fence's PendingIntent with transition 1 and the fence's id, as a geofence
        // event would arrive.
        fences.get(stopId).send(app, 0, new Intent().putExtra(LocationClient.EXTRA_TRANSITION, 1)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[]{stopId}));
        Intent transition = shadowOf(app).getNextStartedService();
        // Skips other started services until the GeofenceService start.
        while (!GeofenceService.class.getName().equals(transition.getComponent().getClassName())) {
            transition = shadowOf(app).getNextStartedService();
        }
        GeofenceService service = Robolectric.buildService(GeofenceService.class, transition).create().get();
        // onHandleIntent is not public, so reflection calls it directly on the test thread instead
        // of on a worker thread.
        Method handle = GeofenceService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, transition);
        shadowOf(Looper.getMainLooper()).idle();
        // The transition notification is posted under the trip id cast to int, with the next place
        // as title.
        assertEquals("Citycentrum", shadowOf(notifications).getNotification((int) tripId).extras.getString("android.title"));

        // guarding it again turns the reminder and the fences off
        clickMenu(detail, Id.menu_guard);
        waitFor(() -> !new EntityLoader<Trip>(app, Trip.class).findById(tripId).isGeofenceEnabled());
        // Turning guarding off removes both the reminder and every fence.
        assertNull(reminder());
        assertTrue(LocationClient.getGeofences().isEmpty());
    }

    @Test
    public void calendarShareAndNavigationCarryTheTripsValues() throws Exception {
        TripDetailActivity detail = openTrip();
        Trip trip = detail.trip;
        clickMenu(detail, Id.menu_calendar);
        // The calendar item starts an ACTION_EDIT on the event type. The title, the begin and end
        // times in milliseconds, and the description come from the trip.
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Reis naar Citycentrum Veldhoven", event.getStringExtra("title"));
        assertEquals(trip.getDepartureTime().getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals(trip.getArrivalTime().getTimeInMillis(), event.getLongExtra("endTime", 0));
        assertEquals("Reis van " + PlanTripTest.STATION + " naar " + PlanTripTest.VELDHOVEN + ".", event.getStringExtra("description"));

        clickMenu(detail, Id.share);
        // Share starts a chooser. The actual share intent is in its EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text begins with the departure place followed by a space.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(PlanTripTest.STATION + " "));

        ListView legs = (ListView) detail.findViewById(android.R.id.list);
        shadowOf(legs).populateItems();
        legs.getChildAt(1).performClick();
        TripLegDetailActivity bus = (TripLegDetailActivity) AppStartTest.next(detail);
        waitFor(() -> bus.leg != null);
        clickMenu(bus, Id.menu_directions);
        Intent navigation = shadowOf(bus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The navigation URI carries the bus leg's target as latitude and longitude with three
        // decimals.
        assertEquals("google.navigation:ll=51.418,5.403", navigation.getDataString());
    }

    /** The planner from the start plans Stationsplein 1 to Veldhoven; the third trip is opened. */
    private static TripDetailActivity openTrip() throws Exception {
        PlannerRequestNewActivity planner = PlanTripTest.start();
        choose(planner, 1, "stationsplein", PlanTripTest.STATION);
        choose(planner, 2, "citycentrum", PlanTripTest.VELDHOVEN);
        clickMenu(planner, Id.menu_planner_request_new_plan);
        waitFor(() -> shadowOf(planner).peekNextStartedActivityForResult() != null);
        TripChooseActivity choose = (TripChooseActivity) AppStartTest.next(planner);
        sync();
        waitFor(() -> choose.tripAdapter.getCount() == 3);
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        // Position 3 is the third trip, because position 0 is the header row.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        TripDetailActivity detail = (TripDetailActivity) AppStartTest.next(choose);
        waitFor(() -> detail.trip != null);
        return detail;
    }

    /**
     * Prepares the options menu as clickMenu does but returns it without selecting anything, so
     * item visibility can be read.
     */
    private static Menu menu(android.app.Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The departure reminder among the scheduled alarms (the sync schedules its own). */
    private ScheduledAlarm reminder() {
        // Returns the first alarm whose PendingIntent's saved intent carries the reminder action.
        // The sync's own alarms are skipped.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.operation != null && "nl.selvoto.travelkit.START_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        // Null means no reminder is scheduled, which the cancel and unguard checks rely on.
        return null;
    }
}
