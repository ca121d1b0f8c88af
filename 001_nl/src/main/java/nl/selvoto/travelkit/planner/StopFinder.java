/*
 * Finds the stored stops in a box around a position: the loader's query keeps only stops strictly
 * inside the deltas, and an in-memory sort then orders them by squared distance in degrees.
 */
package nl.selvoto.travelkit.planner;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.Stop;

/**
 * Finds the stored stops around a position.
 */
public class StopFinder {

	/**
	 * The stops within latDelta and lonDelta of the position, nearest first.
	 */
	public static List<Stop> findStops(final double lat, final double lon, double latDelta, double lonDelta, EntityLoader<Stop> stopLoader) {
		// The bounds are strict, so with lat 52 and latDelta 0.01 only stops with 51.99 < lat <
		// 52.01 are kept, and a stop exactly on an edge is dropped.
		List<Stop> stops = stopLoader.where("lat > ? AND lat < ? AND lon > ? AND lon < ?",
				lat - latDelta, lat + latDelta, lon - lonDelta, lon + lonDelta).list();
		Collections.sort(stops, new Comparator<Stop>() {
			@Override
			public int compare(Stop a, Stop b) {
				return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
			}
		});
		return stops;
	}

	/**
	 * Leaving out the square root keeps the order unchanged, and latitude and longitude degrees
	 * count the same.
	 */
	private static double distance(Stop stop, double lat, double lon) {
		return (stop.getLat() - lat) * (stop.getLat() - lat) + (stop.getLon() - lon) * (stop.getLon() - lon);
	}
}
