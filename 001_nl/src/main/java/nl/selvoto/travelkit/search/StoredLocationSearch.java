/*
 * Returns every stored TravelLocation row of type 10, the type LocationSearchTask keeps when it
 * discards near duplicates, regardless of any query or position.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.model.TravelLocation;

public class StoredLocationSearch extends LocationSearch {

    private Context context;

    public StoredLocationSearch(Context context) {
        this.context = context;
    }

    @Override
    public List<TravelLocation> search() {
        EntityLoader<TravelLocation> loader = new EntityLoader<>(context, TravelLocation.class);
        return loader.where("type = 10", new Object[0]).list();
    }
}
