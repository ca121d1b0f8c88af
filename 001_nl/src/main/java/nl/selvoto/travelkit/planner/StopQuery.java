package nl.selvoto.travelkit.planner;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.Stop;

/**
 * Queries for stops.
 */
public class StopQuery {
	
	/**
	 * Select stops inside a rectangular area around the given point.
	 * 
	 * @param latOffset Offset for the top and bottom coordinates.
	 * @param lonOffset Offset for the left and right coordinates.
	 */
	public static List<Stop> findStopsInArea(double lat, double lon, double latOffset, double lonOffset, EntityLoader<Stop> loader) {
		// All bounds are strict, so a stop exactly on an edge is excluded. For lat 52.0 and
		// latOffset 0.01, only 51.99 < lat < 52.01 matches.
		return loader.where("lat > ?", new Object[]{lat - latOffset}).
					  and("? > lat", lat + latOffset).
					  and("lon > ?", lon - lonOffset).
					  and("? > lon", lon + lonOffset).
					  list();
	}
}
