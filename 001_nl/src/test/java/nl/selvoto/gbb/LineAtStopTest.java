/*
 * Drives the app in Robolectric from its start through the departure screen to one line at a stop,
 * reusing the host helpers of the departure times test and the activity helpers of the start test.
 * openLine reaches the vehicles screen of the first nearby line and keeps its controller in a
 * static field. openDetail goes on to that line's detail, then pauses and stops the vehicles
 * screen. After each test, restoreTime waits until that screen's background poll has drained. The
 * tests post state to the servers and then check the weekday schedule, disturbances, starring with
 * push subscriptions, and vehicle markers that move at a refresh.
 */
package nl.selvoto.gbb;

import static nl.selvoto.gbb.DepartureTimesTest.list;
import static nl.selvoto.gbb.DepartureTimesTest.openDepartures;
import static nl.selvoto.gbb.DepartureTimesTest.runHost;
import static nl.selvoto.gbb.DepartureTimesTest.setLocation;
import static nl.selvoto.gbb.DepartureTimesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PushSubscription;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.planner.SubscriptionHelper;
import nl.selvoto.travelkit.ui.activity.LinePositionShowActivity;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A line at a stop, from the app's start through the departure times: a line opens its vehicles on
 * the map, and its "next times" the detail with the weekday schedule from the lookup service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class LineAtStopTest {

    // Dutch time and a fresh host, as for the departure times
    private final DepartureTimesTest host = new DepartureTimesTest();

    @Before
    public void dutchTime() {
        // Setting the zone goes through the departure test's instance, which also clears the
        // static service map that its runHost shares across tests.
        host.dutchTime();
    }

    // the line's vehicles screen that a test opened; it polls while it is in front
    private static ActivityController<? extends Activity> lineScreen;

    @After
    public void restoreTime() throws Exception {
        host.restoreTime();
        // Only openLine sets this field, so tests that never open a line skip the wait.
        if (lineScreen != null) {
            // openDetail has already paused and stopped the screen, so pause is called only when
            // it is still resumed.
            if (lineScreen.get().isResumed()) {
                lineScreen.pause();
            }
            // its poll ends at its next turn; the app's other background tasks queue behind it
            FutureTask<Void> pollEnded = new FutureTask<Void>(() -> null);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so an empty task queued now
            // finishes only after every task queued before it. Waiting on it keeps a poll from
            // spilling into the next test.
            AsyncTask.SERIAL_EXECUTOR.execute(pollEnded);
            pollEnded.get();
            // Cleared so that the next test's after-step does not touch this test's screen.
            lineScreen = null;
        }
    }

    /** The first line that leaves near the user, as a row's tap opens it: its vehicles on the map. */
    static Activity openLine() throws Exception {
        Activity planner = AppStartTest.start();
        // Running the host first lets the start's services run before the location fix is given.
        runHost(20);
        setLocation(51.4420, 5.4788);
        Activity departures = openDepartures(planner);
        until(() -> TravelKitApplication.getCurrentUser(RuntimeEnvironment.getApplication()).getLat() != 0);
        // The first departure screen was opened before the fix, so it is closed and a second is
        // opened, which lists the four nearby rows.
        departures.finish();
        departures = openDepartures(planner);
        ListView nearby = list(departures, 0);
        until(() -> nearby.getAdapter().getCount() == 4);
        // populateItems creates the row views, without which getChildAt would return null.
        shadowOf(nearby).populateItems();
        nearby.getChildAt(0).performClick();
        Intent intent = shadowOf(departures).getNextStartedActivity();
        // The controller is built here rather than with AppStartTest.next, because restoreTime and
        // openDetail need it to pause the screen later.
        lineScreen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible();
        return lineScreen.get();
    }

    /** The line's detail, as its "next times" opens it. */
    static Activity openDetail() throws Exception {
        Activity line = openLine();
        line.findViewById(Id.txtvShowNext).performClick();
        Activity detail = AppStartTest.next(line);
        // The vehicles screen polls while it is in front, so it is paused and stopped once the
        // detail is on top.
        lineScreen.pause().stop();
        return detail;
    }

    @Test
    public void lineOpensWithItsWeekdaySchedule() throws Exception {
        Activity line = openDetail();
        assertEquals(StopLineDetailActivity.class, line.getClass());
        ListView schedule = (ListView) line.findViewById(android.R.id.list);
        // One row per weekday: Monday at index 0, Sunday at index 6.
        until(() -> schedule.getAdapter().getCount() == 7);
        shadowOf(schedule).populateItems();
        String monday = schedule.getAdapter().getItem(0).toString();
        String sunday = schedule.getAdapter().getItem(6).toString();
        // The pattern needs a day name and at least two HH:MM times, for example "maandag: 07:15
        // 07:45".
        assertTrue(monday, monday.matches("maandag: \\d\\d:\\d\\d( \\d\\d:\\d\\d)+"));
        // In the same format, a shorter Sunday string means fewer departures than on Monday.
        assertTrue(sunday, sunday.startsWith("zondag: ") && sunday.length() < monday.length());
    }

    @Test
    public void disturbanceOnTheServerShowsOnTheLine() throws Exception {
        Activity line = openDetail();
        LineStop lineStop = new EntityLoader<LineStop>(line, LineStop.class).include("mLine")
                .findById(line.getIntent().getLongExtra(ModelActivity.MODEL_ID, 0));
        post("http://transit-api.example/disturbances", "{\"line_detour_id\":" + lineStop.getLine().getCode()
                + ",\"push_message\":\"Omleiding\",\"remark\":\"Halte Piazza vervalt\"}");
        // the line opened again asks the transit API for its disturbances
        line.finish();
        // A fresh build with the same intent asks the transit API again when it is created.
        Activity again = Robolectric.buildActivity(line.getClass(), line.getIntent()).setup().get();
        TextView title = (TextView) again.findViewById(Id.txtvWarningTitle);
        until(() -> title.getText().toString().equals("Omleiding"));
        assertEquals("Halte Piazza vervalt", ((TextView) again.findViewById(Id.txtvWarningDescription)).getText().toString());
    }

    @Test
    public void starSubscribesTheLineAndUnstarUnsubscribes() throws Exception {
        StopLineDetailActivity line = (StopLineDetailActivity) openDetail();
        ListView schedule = (ListView) line.findViewById(android.R.id.list);
        until(() -> schedule.getAdapter().getCount() == 7);
        EntityLoader<PushSubscription> subscriptions = new EntityLoader<PushSubscription>(line, PushSubscription.class);
        // The menu is built by hand, so the test reads the same items that the activity would
        // show.
        Menu menu = menu(line);
        assertEquals(Id.menu_star, shownStar(menu).getItemId());
        line.onOptionsItemSelected(shownStar(menu));
        // Both conditions are awaited: the stored subscription and the menu switching to
        // "starred".
        until(() -> subscriptions.list().size() == 1 && shownStar(menu).getItemId() == Id.menu_starred);
        PushSubscription subscription = subscriptions.list().get(0);
        assertTrue(subscription.getSubscriptionId() > 0);

        // the starred line opened again shows "starred"
        StopLineDetailActivity again = Robolectric.buildActivity(StopLineDetailActivity.class, line.getIntent()).setup().get();
        Menu againMenu = menu(again);
        until(() -> shownStar(againMenu).getItemId() == Id.menu_starred);
        again.finish();

        line.onOptionsItemSelected(shownStar(menu));
        until(() -> subscriptions.list().isEmpty() && shownStar(menu).getItemId() == Id.menu_star);
        // the server has it no more: deleting it again is answered 404
        int[] status = new int[1];
        SubscriptionHelper.deleteSubscription(line, TravelKitApplication.getCurrentUser(line), Volley.newRequestQueue(line), subscription,
                response -> status[0] = 200, error -> status[0] = error.networkResponse == null ? -1 : error.networkResponse.statusCode);
        until(() -> status[0] != 0);
        assertEquals(404, status[0]);
    }

    @Test
    public void aLineStarredBeforeThePushServerKnewTheUserIsUnstarred() throws Exception {
        StopLineDetailActivity line = (StopLineDetailActivity) openDetail();
        EntityLoader<User> users = new EntityLoader<User>(line, User.class);
        User user = TravelKitApplication.getCurrentUser(line);
        long serverId = user.getRemoteId();
        // The server id is kept first so that it can be restored. Zeroing it and storing the user
        // makes the app act as if the push server did not know the user yet.
        user.setServerUserId(0);
        users.update(user);
        StopLineDetailActivity before = Robolectric.buildActivity(StopLineDetailActivity.class, line.getIntent()).setup().get();
        ListView schedule = (ListView) before.findViewById(android.R.id.list);
        until(() -> schedule.getAdapter().getCount() == 7);
        Menu menu = menu(before);
        before.onOptionsItemSelected(shownStar(menu));
        until(() -> shownStar(menu).getItemId() == Id.menu_starred);
        // The menu shows "starred", yet no subscription was stored.
        assertTrue(new EntityLoader<PushSubscription>(line, PushSubscription.class).list().isEmpty());
        before.finish();

        // the push server knows the user now; the line opened again is unstarred
        user.setServerUserId(serverId);
        users.update(user);
        StopLineDetailActivity after = Robolectric.buildActivity(StopLineDetailActivity.class, line.getIntent()).setup().get();
        Menu afterMenu = menu(after);
        // With the id restored, a new screen still starts as "starred", and one tap then turns it
        // back to "star".
        until(() -> shownStar(afterMenu).getItemId() == Id.menu_starred);
        after.onOptionsItemSelected(shownStar(afterMenu));
        until(() -> shownStar(afterMenu).getItemId() == Id.menu_star);
    }

    /** The line's menu as the action bar creates it. */
    private static Menu menu(ModelActivity line) {
        Menu menu = new MenuBuilder(line);
        line.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The one of the star items that the menu shows. */
    private static MenuItem shownStar(Menu menu) {
        // Exactly one of the two items must be visible. If star is visible and starred is hidden,
        // menu_star is returned.
        assertTrue(menu.findItem(Id.menu_star).isVisible() != menu.findItem(Id.menu_starred).isVisible());
        return menu.findItem(menu.findItem(Id.menu_star).isVisible() ? Id.menu_star : Id.menu_starred);
    }

    @Test
    public void refusedSubscriptionStoresNone() throws Exception {
        Activity line = openDetail();
        LineStop lineStop = new EntityLoader<LineStop>(line, LineStop.class).include("mLine").first();
        // the token is signed for the app's user; asked for another user, the server answers 401
        User other = TravelKitApplication.getCurrentUser(line);
        // Only the in-memory user is changed (no update call), so the request names a user the
        // token was not signed for.
        other.setServerUserId(other.getRemoteId() + 1);
        boolean[] refused = new boolean[1];
        SubscriptionHelper.createSubscription(line, other, Volley.newRequestQueue(line), lineStop.getLine(),
                error -> refused[0] = error.networkResponse != null && error.networkResponse.statusCode == 401);
        until(() -> refused[0]);
        // Extra host rounds let any follow-up work run before the test checks that nothing was
        // stored.
        runHost(5);
        assertEquals(0, new EntityLoader<PushSubscription>(line, PushSubscription.class).list().size());
    }

    @Test
    public void lineShowsItsVehiclesThatMoveAtTheRefresh() throws Exception {
        // Posted before the line opens, so that the screen's first poll already finds vehicles
        // under way.
        post("http://lookup.transit.example/api/v1/positions", "{\"clock\":\"12:00\"}"); // vehicles under way
        LinePositionShowActivity line = (LinePositionShowActivity) openLine();
        LineStop lineStop = new EntityLoader<LineStop>(line, LineStop.class).include("mLine(mMode),mStop")
                .findById(line.getIntent().getLongExtra(ModelActivity.MODEL_ID, 0));
        GoogleMap map = ((MapView) line.findViewById(Id.mvMap)).getMap();
        String vehicle = "Bus " + lineStop.getLine().getLineNumber();
        // until the positions come, the map has the stop's marker; then the stop and the vehicles
        until(() -> map.markers().get(map.markers().size() - 1).getTitle().equals(vehicle));
        assertEquals(lineStop.getStop().getName(), line.getSupportActionBar().getTitle().toString());
        assertEquals(vehicle + ":", text(line, android.R.id.text1));
        assertEquals(lineStop.getLine().getDestination(), text(line, android.R.id.text2));
        // The time row may still be loading when the markers arrive, so either a time or the
        // loading text is accepted.
        assertTrue(text(line, Id.time_text1).matches("\\d+:\\d\\d") || text(line, Id.time_text2).equals("Laden…"));
        assertEquals(lineStop.getStop().getTitle(), map.markers().get(0).getTitle());
        assertEquals(vehicle, map.markers().get(1).getTitle());
        String first = where(map.markers());
        // the refresh five seconds on polls again, and the vehicles stand where the second answer puts them
        Thread.sleep(5000);
        // Real time and the looper's clock are both moved on five seconds, so the refresh runs
        // whichever of the two it goes by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> !where(map.markers()).equals(first));
        // later in the day other trips are under way: their vehicles get markers too
        int shown = map.markers().size();
        post("http://lookup.transit.example/api/v1/positions", "{\"clock\":\"18:00\"}");
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> map.markers().size() > shown);
    }

    @Test
    public void starOnTheVehiclesScreenStarsTheLineStop() throws Exception {
        LinePositionShowActivity line = (LinePositionShowActivity) openLine();
        EntityLoader<LineStop> lineStops = new EntityLoader<LineStop>(line, LineStop.class);
        long id = line.getIntent().getLongExtra(ModelActivity.MODEL_ID, 0);
        Menu menu = menu(line);
        // The line's destination text is awaited before the star is tapped, so the screen has its
        // line stop loaded.
        until(() -> !text(line, android.R.id.text2).isEmpty());
        line.onOptionsItemSelected(shownStar(menu));
        // Each tap is checked in storage and in the menu alike.
        until(() -> lineStops.findById(id).getStarred() && shownStar(menu).getItemId() == Id.menu_starred);
        line.onOptionsItemSelected(shownStar(menu));
        until(() -> !lineStops.findById(id).getStarred() && shownStar(menu).getItemId() == Id.menu_star);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String where(java.util.List<Marker> markers) {
        // Marker positions are joined into one string in list order, so two snapshots compare with
        // equals.
        StringBuilder where = new StringBuilder();
        for (Marker marker : markers) {
            where.append(marker.getPosition().latitude).append(',').append(marker.getPosition().longitude).append(' ');
        }
        return where.toString();
    }

    /** What a run puts on a server. */
    static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any 2xx status passes: 201 / 100 is 2, while 404 / 100 is 4 and fails.
        assertEquals(2, connection.getResponseCode() / 100);
    }
}
