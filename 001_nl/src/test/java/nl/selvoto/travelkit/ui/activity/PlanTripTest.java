/*
 * Drives the trip planner end to end under Robolectric. start() settles the start screen into a
 * bare planner, and choose() fills its departure and arrival through the location chooser.
 * clickMenu() fires an options-menu item, sync() runs the latest started sync service, and
 * waitFor() polls a condition while draining the main looper, because loaders and sync results
 * arrive on other threads. Each test follows the started activities with AppStartTest.next and
 * checks views and fields. TripActionsTest reuses these static helpers in the same order: start,
 * choose twice, plan, next, sync.
 */
package nl.selvoto.travelkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.LocationChooseTest;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Planning a trip from the app's start: the planner's two places are chosen on the location
 * chooser, it plans, the sync asks the local server's travel feed, and the trip screens follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class PlanTripTest {

    /**
     * These are the exact texts the chooser shows for the first match. The trip's from field, and
     * TripActionsTest's calendar and share texts, are compared against them.
     */
    static final String STATION = "Stationsplein 1, 5611 AB Eindhoven";
    static final String VELDHOVEN = "Citycentrum Veldhoven, Meiveld 1, 5501 KA Veldhoven";

    @Test
    public void plansAndOpensTripLegsAndAlternatives() throws Exception {
        PlannerRequestNewActivity planner = start();
        choose(planner, 1, "stationsplein", STATION);
        choose(planner, 2, "citycentrum", VELDHOVEN);
        clickMenu(planner, Id.menu_planner_request_new_plan);
        // Planning starts the trip list for a result. Waiting until that start is queued ensures
        // AppStartTest.next has an activity to build.
        waitFor(() -> shadowOf(planner).peekNextStartedActivityForResult() != null);

        TripChooseActivity choose = (TripChooseActivity) AppStartTest.next(planner);
        // The sync runs only once the trip list exists. The planned request goes out through the
        // service that the planner asked for.
        sync();
        // the server's three departures, in its order
        waitFor(() -> choose.tripAdapter.getCount() == 3);
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        // populateItems lays out the rows so getChildAt returns real views. Without it the
        // children are empty.
        shadowOf(list).populateItems();
        // Trip 0 leaves before trip 1, so the adapter keeps chronological order.
        assertTrue(choose.tripAdapter.getTrip(0).getDepartureDate().before(choose.tripAdapter.getTrip(1).getDepartureDate()));
        // Trip 0's departure, formatted as hours:minutes, must be the text of child 1. Position 0
        // is therefore the header and not a trip.
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(choose.tripAdapter.getTrip(0).getDepartureDate().getTime()),
                ((TextView) list.getChildAt(1).findViewById(Id.txtvDepartureTiming)).getText().toString());

        // the header row above the trips opens nothing
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // peek leaves the queue untouched. A null result means the header click started no
        // activity.
        assertEquals(null, shadowOf(choose).peekNextStartedActivity());

        // Position 1 is the first trip, one past the header.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TripDetailActivity detail = (TripDetailActivity) AppStartTest.next(choose);
        waitFor(() -> detail.trip != null);
        ListView legs = (ListView) detail.findViewById(android.R.id.list);
        shadowOf(legs).populateItems();
        // One row per leg: child 2 is the final foot leg, child 1 the bus leg.
        assertEquals(3, legs.getChildCount());
        assertEquals(STATION, ((TextView) detail.findViewById(Id.txtvFromLocationMain)).getText().toString());

        // the foot leg at the end: its walking route from the directions server
        legs.getChildAt(2).performClick();
        TripLegDetailActivity walk = (TripLegDetailActivity) AppStartTest.next(detail);
        waitFor(() -> walk.leg != null);
        // A second sync runs the route request. It must follow the wait for walk.leg, because the
        // request needs the loaded leg.
        sync();
        waitFor(() -> walk.route != null);
        // from the stop, north, then east to the place
        assertEquals(4, walk.routePoints.size());
        assertEquals(51.4182, walk.routePoints.get(2).latitude, 1e-5);
        assertEquals(5.4035, walk.routePoints.get(3).longitude, 1e-5);

        // the bus leg: its stops along line 401
        legs.getChildAt(1).performClick();
        // next again takes detail's next started activity, so each leg click yields its own leg
        // screen.
        TripLegDetailActivity bus = (TripLegDetailActivity) AppStartTest.next(detail);
        waitFor(() -> bus.stopList.getAdapter() != null);
        assertEquals(4, bus.stopList.getAdapter().getCount());
        assertEquals("Evoluon", ((TripLegStopAdapter) bus.stopList.getAdapter()).getItemAt(2).getName());

        // the alternatives: the third trip, chosen, replaces the trip shown
        clickMenu(detail, Id.alternatives);
        // get, not peek, removes the request, so later checks on detail do not see it again. The
        // alternatives screen is built by hand from that intent.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        TripAlternativesActivity alternatives = Robolectric.buildActivity(TripAlternativesActivity.class, request).setup().visible().get();
        waitFor(() -> alternatives.findViewById(Id.relloContent) != null);
        // The row container is found by its "linloList" tag. Child 2 is the third alternative.
        View third = ((android.view.ViewGroup) alternatives.getWindow().getDecorView().findViewWithTag("linloList")).getChildAt(2);
        String departure = ((TextView) third.findViewById(Id.txtvDepartureTiming)).getText().toString();
        third.performClick();
        // Clicking an alternative must finish the screen with its result set.
        assertTrue(alternatives.isFinishing());
        // The result is handed back to detail with the original request intent, as
        // onActivityResult would receive it.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(alternatives).getResultIntent());
        shadowOf(legs).populateItems();
        // After the result, the first leg's from time must equal the chosen alternative's
        // departure time. This shows the chosen trip replaced the one shown.
        assertEquals(departure, ((TextView) legs.getChildAt(0).findViewById(Id.txtvFromTime)).getText().toString());
    }

    @Test
    public void planningAnEmptyFormAsksForTheDepartureThenTheArrival() throws Exception {
        PlannerRequestNewActivity planner = start();
        // With nothing chosen, the departure is checked first.
        clickMenu(planner, Id.menu_planner_request_new_plan);
        assertEquals("Kies eerst een vertrekpunt.", ShadowToast.getTextOfLatestToast());
        choose(planner, 1, "stationsplein", STATION);
        // Once the departure is filled, the arrival is checked next.
        clickMenu(planner, Id.menu_planner_request_new_plan);
        assertEquals("Kies eerst een bestemming.", ShadowToast.getTextOfLatestToast());
        // Neither refused plan may start the trip list.
        assertEquals(null, shadowOf(planner).peekNextStartedActivityForResult());
    }

    @Test
    public void aPlanTheServerCannotMakeShowsItsErrorOnThePlanner() throws Exception {
        PlannerRequestNewActivity planner = start();
        choose(planner, 1, "markt", "Markt, 5611 EB Eindhoven");
        choose(planner, 2, "heuvel", "Heuvel, 5038 CS Tilburg");
        clickMenu(planner, Id.menu_planner_request_new_plan);
        // The request intent is kept before next consumes the start, so the result can be
        // delivered against it later.
        waitFor(() -> shadowOf(planner).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(planner).peekNextStartedActivityForResult().intent;

        TripChooseActivity choose = (TripChooseActivity) AppStartTest.next(planner);
        sync();
        // The server refuses these two places, so the trip list finishes on its own.
        waitFor(choose::isFinishing);
        // The trip list's result code and intent go back to the planner, which turns them into the
        // error text checked below.
        shadowOf(planner).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Een reisadvies met de door u opgegeven locaties is niet beschikbaar.",
                ((TextView) planner.findViewById(Id.txtvError)).getText().toString());
    }

    @Test
    public void aDatePickerOpenWhenThePlannerIsRecreatedClosesAndReportsNothing() throws Exception {
        PlannerRequestNewActivity planner = start();
        planner.findViewById(Id.relDepartureTime).performClick();
        // Idling lets the date picker dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a rotation: the old planner's listener is told nothing, and the rebuilt picker, which has
        // no listener, closes
        planner.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // showNow stays true across the rebuild.
        assertTrue(planner.showNow);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The planner as the start leaves it, with no screen of its own started yet. */
    static PlannerRequestNewActivity start() throws Exception {
        // AppStartTest.start() returns the start screen. The cast holds because the start screen
        // is the planner.
        PlannerRequestNewActivity planner = (PlannerRequestNewActivity) AppStartTest.start();
        // the start's sync: GoAbout's links and client token, which the chooser's geocoder uses
        AppStartTest.sync(planner);
        // Each call removes one queued start, so the empty body drains them all. Left queued, the
        // start's own activities would satisfy later peekNextStartedActivityForResult waits too
        // early.
        while (shadowOf(planner).getNextStartedActivityForResult() != null) {
            // the start's own activities
        }
        return planner;
    }

    /** The location chooser, from the planner's from (1) or to (2): the first place that the text finds. */
    static void choose(PlannerRequestNewActivity planner, int type, String text, String shown) throws Exception {
        // Type 1 uses the from row and fields. Any other value uses the to row.
        Activity chooser = LocationChooseTest.tap(planner, type == 1 ? Id.relFrom : Id.relTo);
        LocationChooseTest.type(chooser, text);
        LocationChooseTest.pick(planner, chooser, 0, type == 1 ? Id.txtvFrom : Id.txtvTo, shown);
        // Waits until the planner stored the picked location in the matching field.
        waitFor(() -> (type == 1 ? planner.departureLocation : planner.arrivalLocation) != null);
        // Drains the chooser's start, so the next planning step sees only its own activity.
        while (shadowOf(planner).getNextStartedActivityForResult() != null) {
            // the chooser, done
        }
    }

    static void clickMenu(Activity activity, int id) {
        // Builds a throwaway menu through PopupMenu, lets the activity inflate and prepare it as
        // its options panel, then selects the item. This runs the activity's own menu handling
        // without an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // Fails if the activity's prepared menu lacks the item, for example when it is hidden or
        // never added.
        assertNotNull(menu.findItem(id));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** Android's part: the sync service that the app asked for runs. */
    static void sync() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes every queued service start and keeps only the last, so older sync requests are
        // dropped and the newest one runs.
        Intent intent = shadowOf(app).getNextStartedService();
        while (shadowOf(app).peekNextStartedService() != null) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Builds the service with that intent and runs one start with flags 0 and start id 1.
        Robolectric.buildService(TravelkitSyncService.class, intent).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2400 rounds of 25 ms, about 60 s. idle runs the main looper's pending work, and
        // the sleep gives background threads time.
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle before the assert, so a timeout fails the test instead of returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
