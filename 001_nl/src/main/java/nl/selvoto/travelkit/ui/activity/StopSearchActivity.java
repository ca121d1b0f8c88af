package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.StopFinder;
import nl.selvoto.travelkit.search.LocationSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a stop by name or on the map; a chosen stop opens its departure times.
 */
public class StopSearchActivity extends StopChooseBaseActivity {

    @Override
    protected LocationSearch createSearchTask(String query) {
        return new StopNameSearch(getApplicationContext(), query);
    }

    /**
     * Requests the stops around the centre of the map from the server.
     */
    @Override
    public Mutation createBoundsMutation(double left, double right, double top, double bottom, double locationLat, double locationLong) {
        JSONObject values = new JSONObject();
        try {
            values.put("near", locationLat + "," + locationLong);
            values.put("limit", 999);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Mutation mutation = SyncManager.createAndSaveMutation(getApplicationContext(), 0, 0, Stop.class, false, values, null);
        SyncManager.startSync(getApplicationContext());
        return mutation;
    }

    /**
     * Adds the stored stops within the bounds to the map's locations.
     */
    @Override
    public void onLocationsLoaded(List<TravelLocation> locations, double latEnd, double lonStart, double latStart, double lonEnd) {
        List<Stop> stops = StopFinder.findStops((latStart + latEnd) / 2, (lonStart + lonEnd) / 2,
                Math.abs(latEnd - latStart) / 2, Math.abs(lonEnd - lonStart) / 2, new EntityLoader<Stop>(this, Stop.class));
        for (Stop stop : stops) {
            locations.add(new TravelLocation(stop));
        }
    }
}
