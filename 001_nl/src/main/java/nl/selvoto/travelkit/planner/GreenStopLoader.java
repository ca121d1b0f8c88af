package nl.selvoto.travelkit.planner;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.GreenWalkGreenStop;
import nl.selvoto.travelkit.model.TravelLocation;

/**
 * The green stops and the walks between them: their sync, and the walks of a stop and the stops of
 * a walk through the links loaded with them ("mGreenWalkGreenStops").
 */
public class GreenStopLoader {

	/**
	 * Syncs the green stops, walks and their links while none are stored.
	 */
	public static void loadGreenData(Context context) {
		if (new EntityLoader<GreenWalk>(context, GreenWalk.class).count() == 0) {
			TravelIntents.startMutation(GreenStop.class, context, null);
			TravelIntents.startMutation(GreenWalk.class, context, null);
			TravelIntents.startMutation(GreenWalkGreenStop.class, context, null);
		}
	}

	public static List<GreenStop> stopsOfWalk(GreenWalk walk) {
		List<GreenStop> stops = new ArrayList<GreenStop>();
		if (walk.getGreenWalkGreenStops() != null) {
			for (GreenWalkGreenStop link : walk.getGreenWalkGreenStops()) {
				stops.add(link.getGreenStop());
			}
		}
		return stops;
	}

	public static List<GreenWalk> walksOfStop(GreenStop stop) {
		List<GreenWalk> walks = new ArrayList<GreenWalk>();
		if (stop.getGreenWalkGreenStops() != null) {
			for (GreenWalkGreenStop link : stop.getGreenWalkGreenStops()) {
				walks.add(link.getGreenWalk());
			}
		}
		return walks;
	}

	/**
	 * The stops as map locations, with the ids of the stops.
	 */
	public static List<TravelLocation> toTravelLocations(Context context, List<GreenStop> stops) {
		List<TravelLocation> locations = new ArrayList<TravelLocation>();
		for (GreenStop stop : stops) {
			TravelLocation location = new TravelLocation(stop.getTitle(), stop.getRegion(), new LatLng(stop.getLatitude(), stop.getLongitude()), null);
			location.setId(stop.getId());
			locations.add(location);
		}
		return locations;
	}
}
