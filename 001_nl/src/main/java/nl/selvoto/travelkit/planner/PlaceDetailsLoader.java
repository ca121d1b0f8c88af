package nl.selvoto.travelkit.planner;

import android.content.Context;

import java.util.List;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.GeocodeSearch;

/**
 * Completes a place prediction of the autocomplete, which has a name but no coordinates, with the
 * position the geocoder finds for it.
 */
public class PlaceDetailsLoader {

	/**
	 * Runs on the calling thread and fills in the coordinates and href of the location. Returns
	 * null when they were found or the search was interrupted, else the message to show.
	 */
	public static String fetchPlaceDetails(TravelLocation location, Context context) {
		GeocodeSearch search = new GeocodeSearch(location.getDisplayText(), null);
		search.start();
		try {
			search.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		List<TravelLocation> results = search.getResults();
		if (results.isEmpty()) {
			return context.getString(StringResourceIds.location_unknown);
		}
		location.setLat(results.get(0).getLat());
		location.setLon(results.get(0).getLon());
		location.setHref(results.get(0).getHref());
		return null;
	}
}
