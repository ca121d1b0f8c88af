/*
 * Holds an ordered list of locations, given directly or parsed from a JSON object's locations
 * array.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfraSegment extends DomainObject implements SLInfraSegment {
	private List<SLLocation> locations;

	/**
	 * Create an infraSegment
	 * 
	 * @param locations
	 */

	public InfraSegment(List<SLLocation> locations) {
		super();
		// Keeps the caller's list itself, so later changes to that list show through getLocations.
		this.locations = locations;
	}

	/**
	 * Creates an InfraSegment from JSON
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public InfraSegment(JSONObject json) throws JSONException {
		locations = new ArrayList<SLLocation>();
		// getJSONArray makes the locations key required; its absence, or an element without
		// latitude or longitude, throws JSONException.
		JSONArray jsonArray = json.getJSONArray("locations");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject location = jsonArray.getJSONObject(i);
			Location2 location2 = new Location2(location);
			locations.add(location2);
		}
	}

	@Override
	public List<SLLocation> getLocations() {
		return locations;
	}

}
