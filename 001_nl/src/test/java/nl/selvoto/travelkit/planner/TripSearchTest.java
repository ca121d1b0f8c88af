/*
 * Checks TripSearch.findBestTrip, which returns the best trip and, as the first test shows, sorts
 * the list it is given in place. Each trip is made by reflection with a departure and an arrival
 * some minutes from the time asked for, a number of interchanges, and a list of that many null
 * legs, so only the leg count matters.
 */
package nl.selvoto.travelkit.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TripSearch's order of trips, the best first.
 */
@RunWith(RobolectricTestRunner.class)
public class TripSearchTest {

    private final Calendar time = Calendar.getInstance();
    /**
     * Counts up so that each trip in a test gets its own id.
     */
    private long ids;

    @Test
    public void departingTripsComeFirstClosestToTheTimeThenFewestChangesThenFewestLegs() throws Exception {
        time.add(Calendar.HOUR, 1);
        PlannerRequest request = new PlannerRequest();
        request.setTravelDate(time);
        Trip late = trip(20, 40, 0, 2);
        Trip twoChanges = trip(5, 40, 2, 3);
        Trip threeLegs = trip(5, 40, 1, 3);
        Trip best = trip(5, 40, 1, 2);
        // Departs 120 minutes before the time asked for, which is an hour ago, and sorts last.
        Trip gone = trip(-120, -100, 0, 1);
        List<Trip> trips = new ArrayList<>(Arrays.asList(gone, late, twoChanges, threeLegs, best));

        assertEquals(best, TripSearch.findBestTrip(request, trips));
        // best and threeLegs both leave at +5 with 1 change, and best has fewer legs; twoChanges
        // comes next, then late at +20, then the departed trip.
        assertEquals(Arrays.asList(best, threeLegs, twoChanges, late, gone), trips);
        // An empty list gives null.
        assertNull(TripSearch.findBestTrip(request, new ArrayList<Trip>()));
    }

    @Test
    public void anArrivalTimeComparesArrivals() throws Exception {
        time.add(Calendar.HOUR, 2);
        PlannerRequest request = new PlannerRequest();
        request.setTravelDate(time);
        request.setTimeType("arrival");
        Trip leavesLater = trip(-25, -20, 0, 1);
        // With arrival asked for 2 h ahead, this trip arrives 2 minutes before that time instead
        // of 20, so it wins even though it leaves 5 minutes earlier.
        Trip arrivesCloser = trip(-30, -2, 0, 1);

        assertEquals(arrivesCloser, TripSearch.findBestTrip(request, new ArrayList<>(Arrays.asList(leavesLater, arrivesCloser))));
    }

    /** A trip leaving and arriving minutes from the time asked for. */
    private Trip trip(int departure, int arrival, int changes, int legs) throws Exception {
        Constructor<Trip> constructor = Trip.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Trip trip = constructor.newInstance();
        trip.setId(++ids);
        set(trip, "mDepartureDate", minutes(departure));
        set(trip, "mArrivalDate", minutes(arrival));
        set(trip, "mInterchanges", changes);
        set(trip, "mTripLegs", new ArrayList<>(Collections.nCopies(legs, null)));
        return trip;
    }

    private Calendar minutes(int minutes) {
        Calendar calendar = (Calendar) time.clone();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    private static void set(Trip trip, String name, Object value) throws Exception {
        Field field = Trip.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(trip, value);
    }
}
