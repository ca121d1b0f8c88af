/*
 * Lists the stored stops whose title contains the query, each wrapped as a TravelLocation, so it
 * can run wherever a LocationSearch is accepted.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearch;

/**
 * The stored stops whose name contains the query.
 */
class StopNameSearch extends LocationSearch {

    final Context context;
    final String query;

    StopNameSearch(Context context, String query) {
        this.context = context;
        this.query = query;
    }

    @Override
    protected List<TravelLocation> search() {
        List<TravelLocation> locations = new ArrayList<TravelLocation>();
        // The query goes between % wildcards as a bound parameter, so an empty query matches every
        // stored stop, and "dam" matches any title containing dam.
        for (Stop stop : new EntityLoader<Stop>(context, Stop.class).where("title LIKE ?", "%" + query + "%").list()) {
            locations.add(new TravelLocation(stop));
        }
        return locations;
    }
}
