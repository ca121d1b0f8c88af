package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.TimeZone;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.gbb.ui.activity.GbbDepartureTimesActivity;
import nl.selvoto.gbb.ui.activity.GbbStopDetailActivity;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PassingTime;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.service.LocationTrackerService;
import nl.selvoto.travelkit.ui.activity.StopSearchActivity;
import nl.selvoto.travelkit.ui.fragment.OnLocationSelectedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Departure times from the app's start: the drawer's "Vertrektijden" with the stops near the
 * device's location and their departures from the local server, a starred line stop in its tab,
 * and the stop search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class DepartureTimesTest {

    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private final TimeZone zone = TimeZone.getDefault();

    // a Dutch device, in the zone of the departure times it is given
    @Before
    public void dutchTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        SERVICES.clear();
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void nearbyDeparturesStarAndSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity planner = AppStartTest.start();
        runHost(20);

        // no location fix yet: no stops near the user
        Activity departures = openDepartures(planner);
        assertEquals(GbbDepartureTimesActivity.class, departures.getClass());
        TextView empty = (TextView) list(departures, 0).getRootView().findViewById(android.R.id.empty);
        until(() -> empty.getText().toString().equals("Geen haltes in de buurt gevonden."));
        // the device gets its fix (between Eindhoven's station and Piazza); on reopening, the
        // nearby tab has the lines that leave the two stops in reach (three at the station, one at Piazza)
        setLocation(51.4420, 5.4788);
        until(() -> TravelKitApplication.getCurrentUser(app).getLat() != 0);
        departures.finish();
        Calendar asked = Calendar.getInstance();
        asked.set(Calendar.SECOND, 0);
        asked.set(Calendar.MILLISECOND, 0);
        departures = openDepartures(planner);
        ListView nearby = list(departures, 0);
        until(() -> nearby.getAdapter().getCount() == 4);
        Set<String> stops = new TreeSet<>();
        for (int row = 0; row < 4; row++) {
            stops.add(text(nearby, row, Id.bottom_text_right));
        }
        assertEquals("[ Piazza,  Station]", stops.toString());
        // each line stop has the server's next three passes from the time it was asked
        for (LineStop lineStop : new EntityLoader<LineStop>(app, LineStop.class).list()) {
            List<PassingTime> passes = new EntityLoader<PassingTime>(app, PassingTime.class).where("line_id = ?", lineStop.getLine().getId())
                    .and("stop_id = ?", lineStop.getStop().getId()).and("date >= ?", asked).list();
            assertEquals(3, passes.size());
        }
        assertTrue(text(nearby, 0, Id.time_text1).matches("(\\d{1,2}:\\d\\d)?"));

        // starring the first line stop; after reopening, the favourites tab shows it
        String line = text(nearby, 0, android.R.id.text1) + text(nearby, 0, android.R.id.text2);
        nearby.getChildAt(0).findViewById(R.id.imgvStarred).performClick();
        until(() -> new EntityLoader<LineStop>(app, LineStop.class).where("starred = ?", true).list().size() == 1);
        departures.finish();
        departures = openDepartures(planner);
        departures.findViewById(Id.llFav).performClick();
        ListView favourites = list(departures, 1);
        until(() -> favourites.getAdapter().getCount() == 1);
        assertEquals(line, text(favourites, 0, android.R.id.text1) + text(favourites, 0, android.R.id.text2));
        // late in the evening the next passes come the next morning, earlier in the day than now:
        // the screen shows them when the user comes back to it
        runHost(20);
        LineStop starred = new EntityLoader<LineStop>(app, LineStop.class).include("mLine,mStop").where("starred = ?", true).first();
        EntityLoader<PassingTime> passLoader = new EntityLoader<PassingTime>(app, PassingTime.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.MINUTE, 24 * 60 - 10);
        for (PassingTime pass : passLoader.where("line_id = ?", starred.getLine().getId()).and("stop_id = ?", starred.getStop().getId()).list()) {
            pass.getDate().setTimeInMillis(tomorrow.getTimeInMillis());
            passLoader.update(pass);
        }
        new Instrumentation().callActivityOnPause(departures);
        new Instrumentation().callActivityOnResume(departures);
        String next = String.format("%d:%02d", tomorrow.get(Calendar.HOUR_OF_DAY), tomorrow.get(Calendar.MINUTE));
        until(() -> text(favourites, 0, Id.time_text1).equals(next));

        // the search finds a stop by part of its name; choosing it opens its departures
        shadowOf(departures).clickMenuItem(Id.mnSearch);
        Activity search = AppStartTest.next(departures);
        assertEquals(StopSearchActivity.class, search.getClass());
        runHost(5);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(Id.actv_search);
        field.setText("iazz");
        until(() -> field.getAdapter() != null);
        assertEquals(1, field.getAdapter().getCount());
        TravelLocation piazza = (TravelLocation) field.getAdapter().getItem(0);
        assertEquals("Piazza", piazza.getTitle());
        field.showDropDown();
        field.setListSelection(0);
        field.performCompletion(); // the suggestion, shown on the map
        runHost(5);
        ((OnLocationSelectedListener) search).onLocationSelected(piazza); // its marker's tap
        Activity stop = AppStartTest.next(search);
        assertEquals(GbbStopDetailActivity.class, stop.getClass());
        ListView lines = (ListView) stop.findViewById(android.R.id.list);
        until(() -> lines.getAdapter().getCount() == 1);
        assertEquals("Eindhoven Station", text(lines, 0, android.R.id.text2));
    }

    static void setLocation(double lat, double lon) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    // the drawer's second row, "Vertrektijden"
    static Activity openDepartures(Activity planner) throws Exception {
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        assertEquals("Vertrektijden", ((TextView) drawer.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        return AppStartTest.next(planner);
    }

    // the list of the departure screen's tab, in the pager's fragment of that position
    static ListView list(Activity departures, int tab) {
        return (ListView) ((FragmentActivity) departures).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + Id.vpStops + ":" + tab).getView().findViewById(android.R.id.list);
    }

    static String text(ListView list, int row, int id) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    // runs the host until the screen shows what the test waits for (at most 15 s)
    static void until(Callable<Boolean> shown) throws Exception {
        for (int i = 0; i < 500 && !shown.call(); i++) {
            runHost(1);
        }
        assertTrue(shown.call());
    }

    /**
     * Android's part: a service that a screen starts is created once and gets each start command,
     * and posted work runs, for a while. The location tracker starts first and has its fix on the
     * user before the others start, as a device's fix comes before its network answers.
     */
    static void runHost(int rounds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < rounds; i++) {
            List<Intent> intents = new ArrayList<>();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                intents.add(intent.getComponent().getClassName().equals(LocationTrackerService.class.getName()) ? 0 : intents.size(), intent);
            }
            for (Intent started : intents) {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (!SERVICES.containsKey(type) || shadowOf(SERVICES.get(type).get()).isStoppedBySelf()) {
                    SERVICES.put(type, Robolectric.buildService(type, started).create());
                }
                SERVICES.get(type).withIntent(started).startCommand(0, i);
                for (int j = 0; j < 100 && type == LocationTrackerService.class && TravelKitApplication.getCurrentUser(app).getLat() == 0; j++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
