/*
 * Exercises the gbb content provider's relations through the ORM loaders under Robolectric. It
 * covers saving and loading a trip with its legs and modes, moving a row to a new id, and a screen
 * and a loader showing data again once a row changes. Rows are built with model(), which sets
 * fields by column name on a fresh instance, and plan(), which saves one planner request holding
 * one trip of two legs. await() runs the main looper while polling, because loader and observer
 * deliveries arrive there.
 */
package nl.selvoto.gbb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.parsing.RowParser;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.Mode;
import nl.selvoto.travelkit.model.POI;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.ui.activity.TripDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GbbRelationsTest {

    /**
     * Robolectric's application, which every loader, intent and activity in these tests is built
     * on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // Android creates the manifest's provider when the process starts
    @Before
    public void start() {
        // Acquiring and releasing a client makes the provider exist before any loader queries its
        // authority.
        context.getContentResolver().acquireContentProviderClient("nl.selvoto.gbb.provider").close();
    }

    // a model as the ORM makes one, with the given fields set
    private static <T> T model(Class<T> type, Object... fieldsAndValues) {
        // The instance comes from the ORM's own row parser, so it starts out as a model read from
        // a row would, before any field is set.
        T model = RowParser.forClass(type).createInstance();
        // Arguments alternate a field name and its value; an odd count makes the last i + 1 run
        // past the array and throw.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            MetaTable.forClass(type).getColumn((String) fieldsAndValues[i]).setValue(model, fieldsAndValues[i + 1]);
        }
        return model;
    }

    // a plan with one trip of a bus leg and a train leg, each between two stops
    private PlannerRequest plan() {
        List<TripLeg> legs = new ArrayList<TripLeg>();
        for (String mode : new String[] {"bus", "train"}) {
            // Legs are added bus first, then train, each with a named mode and two stops dated
            // now; the first test relies on this order.
            legs.add(model(TripLeg.class, "mMode", model(Mode.class, "mName", mode),
                    "mDepartureTripLegStop", model(TripLegStop.class, "mDate", Calendar.getInstance()),
                    "mArrivalTripLegStop", model(TripLegStop.class, "mDate", Calendar.getInstance())));
        }
        // The trips list is an ArrayList copy of the one-trip list rather than the fixed-size
        // singleton itself.
        PlannerRequest request = model(PlannerRequest.class, "mFromDescription", "Breda", "mToDescription", "Tilburg",
                "mOvTrips", new ArrayList<Trip>(Collections.singletonList(model(Trip.class, "mTripLegs", legs))));
        // The include path names the relations saved along with the request: its trips, their legs
        // and each leg's mode. The returned request carries the ids the tests then look up.
        new EntityLoader<PlannerRequest>(context, PlannerRequest.class).include("mOvTrips(mTripLegs(mMode))").save(request);
        return request;
    }

    @Test
    public void tripIsSavedAndLoadedWithItsLegsAndModes() {
        Trip saved = plan().getOvTrips().get(0);
        // Loading by id with the same include path fills the legs and their modes, and they come
        // back in the order they were saved.
        Trip trip = new EntityLoader<Trip>(context, Trip.class).include("mTripLegs(mMode)").findById(saved.getId());
        assertEquals(2, trip.getTripLegs().size());
        assertEquals("bus", trip.getTripLegs().get(0).getMode().getName());
        assertEquals("train", trip.getTripLegs().get(1).getMode().getName());
        // without include a reference holds only the id
        TripLeg leg = new EntityLoader<TripLeg>(context, TripLeg.class).findById(trip.getTripLegs().get(1).getId());
        // A leg loaded without include still points at the same mode id, but the mode's name stays
        // unset.
        assertEquals(trip.getTripLegs().get(1).getMode().getId(), leg.getMode().getId());
        assertNull(leg.getMode().getName());
    }

    @Test
    public void changeIdMovesTheRowAndItsReferences() {
        Trip saved = plan().getOvTrips().get(0);
        EntityLoader<Trip> trips = new EntityLoader<Trip>(context, Trip.class);
        // changeId answers with a map from old to new id, here one entry from the trip's id to
        // 500.
        assertEquals(Collections.singletonMap(saved.getId(), 500L), trips.changeId(saved.getId(), 500, true));
        // The old id then finds nothing, and both legs still reach the trip under 500, so their
        // references moved along with the row.
        assertNull(trips.findById(saved.getId()));
        assertEquals(2, trips.include("mTripLegs").findById(500).getTripLegs().size());
        // the id is taken now
        assertTrue(trips.changeId(plan().getOvTrips().get(0).getId(), 500, true).isEmpty());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times with a 10 ms pause, about five seconds, running queued main
        // looper work each round. It returns quietly on timeout, so the callers assert afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void tripScreenShowsThePlanAgainAfterAnUpdate() throws Exception {
        PlannerRequest request = plan();
        // The extras name the saved request, a local id of 0 and the trip the screen shows.
        Intent intent = new Intent(context, TripDetailActivity.class)
                .putExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", request.getId())
                .putExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", 0L)
                .putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_ID", request.getOvTrips().get(0).getId());
        TripDetailActivity screen = Robolectric.buildActivity(TripDetailActivity.class, intent).setup().get();
        final TextView to = (TextView) screen.findViewById(Id.txtvToLocationMain);
        // The screen loads asynchronously, so its destination text is polled until it shows the
        // saved description; the list then has one row per leg, which makes two.
        await(() -> "Tilburg".equals(to.getText().toString()));
        assertEquals(2, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());

        request.setToDescription("Goirle");
        // Only the stored request is updated, with no call on the screen, and the screen must
        // still reload and show the new destination.
        new EntityLoader<PlannerRequest>(context, PlannerRequest.class).update(request);
        await(() -> "Goirle".equals(to.getText().toString()));
        assertEquals("Goirle", to.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapsPoiLoaderDeliversAgainAfterAnUpdate() throws Exception {
        EntityLoader<POI> pois = new EntityLoader<POI>(context, POI.class);
        POI poi = model(POI.class, "mTitle", "Station");
        pois.insert(poi);
        // as BaseMapActivity loads the points of interest
        ListLoader<POI> loader = new ListLoader<POI>(context, POI.class);
        final List<String> delivered = new ArrayList<String>();
        // Each delivery appends the first point's title, so delivered holds one entry per load, in
        // order.
        loader.registerListener(0, (l, result) -> delivered.add(((List<POI>) ((LoaderResult) result).getData()).get(0).getTitle()));
        loader.startLoading();
        // The first load is awaited before the title changes, so a second entry can only come from
        // a reload.
        await(() -> delivered.size() == 1);

        // The title is set through the column metadata, as model() does; the update that follows
        // is what must cause the second delivery.
        MetaTable.forClass(POI.class).getColumn("mTitle").setValue(poi, "Markt");
        pois.update(poi);
        await(() -> delivered.size() == 2);
        assertEquals(Arrays.asList("Station", "Markt"), delivered);
    }

    @Test
    public void queuedMutationIsSeenToEndWhenItsRowChanges() throws Exception {
        final List<String> invalidated = new ArrayList<String>();
        // The queue's callback records each invalidation, so the test can count them.
        final MutationQueue queue = new MutationQueue(context, () -> invalidated.add("view"));
        // Starting a mutation for POICategory leaves one mutation pending on the given queue; the
        // test then expects its row to be the first stored mutation.
        TravelIntents.startMutation(POICategory.class, context, queue);
        assertEquals(1, queue.pendingCount());

        EntityLoader<Mutation> mutations = new EntityLoader<Mutation>(context, Mutation.class);
        // The stored mutation is read back, ended by setting its end time and end state, and
        // saved; the queue is not told directly.
        Mutation mutation = mutations.first();
        mutation.setEndedAt(Calendar.getInstance());
        mutation.setEndState(3);
        mutations.update(mutation);
        // The queue must notice the changed row on its own. After that it must report finished,
        // return the ended mutation from peekNextMutation and have called its callback exactly
        // once.
        await(queue::hasFinished);
        assertEquals(mutation, queue.peekNextMutation());
        assertEquals(Collections.singletonList("view"), invalidated);
    }
}
