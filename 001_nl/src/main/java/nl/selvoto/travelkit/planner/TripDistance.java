/*
 * Computes trip distances from their legs, and filters short walking transfers out of leg lists.
 */
package nl.selvoto.travelkit.planner;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.GeoDistance;

import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.TripLegStop;

public class TripDistance {

	public static int totalDistance(Trip trip) {
		int distance = 0;

		for (TripLeg leg : trip.getLegs()) {
			distance += legDistance(leg);
		}

		// Leg distances are summed, then divided by 1000 and rounded. For example, 2,400 + 1,300 =
		// 3,700 gives 4, while 1,499 gives 1.
		return Math.round(distance / 1000f);
	}

	private static int legDistance(TripLeg leg) {
		int distance;

		// A stored distance of zero or less falls back to the straight-line distance between the
		// departure and arrival stops.
		if (leg.getDistance() > 0) {
			distance = leg.getDistance();
		} else {
			TripLegStop departure = leg.getDeparture();
			TripLegStop arrival = leg.getArrival();

			distance = GeoDistance.distanceBetweenMeters(
					departure.getLatitude(),
					departure.getLongitude(),
					arrival.getLatitude(),
					arrival.getLongitude());
		}

		return distance;
	}

	public static List<TripLeg> withoutShortFootLegs(List<TripLeg> legs) {
		List<TripLeg> newLegs = new ArrayList<TripLeg>();

		for (int i = 0; i < legs.size(); i++) {
			// The first and last legs are always kept. A middle leg is dropped only if its
			// duration is 5 or less and its mode type is foot, so [bus, foot 3, train, foot 2]
			// becomes [bus, train, foot 2].
			if (i == 0 || i == legs.size() - 1 || legs.get(i).getDuration() > 5 || !"foot".equals(legs.get(i).getMode().getType())) {
				newLegs.add(legs.get(i));
			}
		}

		return newLegs;
	}

}
