/*
 * Orders candidate trips for a planner request and picks the best one. Trips that departed before
 * the comparator was built sort last. The rest are ordered by whole minutes between the requested
 * time and their arrival (for arrival requests) or their departure, then by transfer count, then
 * by leg count.
 */
package nl.selvoto.travelkit.planner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

public class TripSearch implements Comparator {

	private final boolean arriveBy;
	private final Calendar date;
	private final Calendar now;

	public int compare(Object object1, Object object2) {
		Trip a = (Trip) object1;
		Trip b = (Trip) object2;
		return compareTrips(a, b);
	}

	public TripSearch(PlannerRequest plannerRequest) {
		// Only the exact time type arrival switches to arrival-time matching, and getTimeType must
		// be non-null.
		this.arriveBy = plannerRequest.getTimeType().equals("arrival");
		this.date = plannerRequest.getDate();
		this.now = Calendar.getInstance();
	}

	public static Trip findBestTrip(PlannerRequest plannerRequest, List<Trip> trips) {
		Trip best;
		if (trips.size() == 0) {
			best = null;
		} else {
			// Sorts the caller's list in place; an empty list returns null.
			Collections.sort(trips, new TripSearch(plannerRequest));
			best = trips.get(0);
		}
		return best;
	}


	public int compareTrips(Trip a, Trip b) {
		boolean aIsPast = now.after(a.getDepartureTime());
		boolean bIsPast = now.after(b.getDepartureTime());
		if (aIsPast && !bIsPast) {
			return 1;
		} else if (bIsPast && !aIsPast) {
			return -1;
		}

		long aTimeDiff;
		long bTimeDiff;
		if (arriveBy) {
			// Differences are whole minutes by integer division, so 30 s and 50 s both count as 0
			// and tie. With 10:00 requested and both trips still upcoming, departures at 10:07 and
			// 9:58 give 7 and 2, so the 9:58 trip ranks first.
			aTimeDiff = Math.abs(date.getTimeInMillis() - a.getArrivalTime().getTimeInMillis()) / 60000;
			bTimeDiff = Math.abs(date.getTimeInMillis() - b.getArrivalTime().getTimeInMillis()) / 60000;
		} else {
			aTimeDiff = Math.abs(date.getTimeInMillis() - a.getDepartureTime().getTimeInMillis()) / 60000;
			bTimeDiff = Math.abs(date.getTimeInMillis() - b.getDepartureTime().getTimeInMillis()) / 60000;
		}

		// Compare difference with requested time.
		int comparison = (new Long(aTimeDiff)).compareTo(Long.valueOf(bTimeDiff));
		if (comparison == 0) {
			// If differences are equal: compare number of transfers.
			comparison = (new Integer(a.getTransferCount())).compareTo(Integer.valueOf(b.getTransferCount()));

			if (comparison == 0) {
				comparison = (new Integer(a.getLegs().size()).compareTo(Integer.valueOf(b.getLegs().size())));
			}

		}

		return comparison;
	}

}
