package nl.selvoto.travelkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.view.ItemClickListener;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.POI;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.POICategoryCache;
import nl.selvoto.travelkit.search.GeocodeSearch;
import nl.selvoto.travelkit.ui.fragment.BoundsMutationFactory;
import nl.selvoto.travelkit.ui.fragment.MMMapFragment;
import nl.selvoto.travelkit.ui.fragment.OnLocationSelectedListener;
import nl.selvoto.travelkit.ui.fragment.OnLocationsLoadedListener;
import nl.selvoto.travelkit.ui.fragment.ProgressListener;
import nl.selvoto.travelkit.views.ShowcaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/**
 * Base of the map screens of points of interest. The map asks it for the points in the area it
 * shows (a POI mutation for the area's bounds), and for the stored points to draw there; loader 1
 * keeps them in loadedLocations for the status line. A tapped point goes to onClick. The layout
 * of a subclass holds the search button (android.R.id.button1) and the status line (Id.txtvEmpty).
 */
public abstract class BaseMapActivity extends BaseModelActivity implements ProgressListener, OnLocationSelectedListener,
        BoundsMutationFactory, OnLocationsLoadedListener, LoaderManager.LoaderCallbacks, ItemClickListener<TravelLocation>,
        View.OnClickListener {

    static final int POI_LOADER_ID = 1;

    /**
     * When set, a search result is marked on the map without moving the map to it.
     */
    boolean keepMapPosition;

    AutoCompleteTextView searchView;
    MMMapFragment mapFragment;
    ShowcaseView showcaseView;

    View searchButton;
    TextView statusText;

    /**
     * The stored points of interest, as the loader delivered them.
     */
    List<POI> loadedLocations = new ArrayList<POI>();

    /**
     * The categories with the user's filter choice; null until the first load.
     */
    List<POICategory> poiCategories;

    boolean centeredOnMyLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportLoaderManager().initLoader(POI_LOADER_ID, null, this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Found as soon as the content view is set, so setupView can use them.
        searchButton = findViewById(android.R.id.button1);
        statusText = (TextView) findViewById(Id.txtvEmpty);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new ListLoader<POI>(getApplicationContext(), POI.class);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyLoadedData(loader, (LoaderResult) data);
    }

    public abstract void applyLoadedData(Loader<LoaderResult> loader, LoaderResult data);

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * The line under the map: why no points are shown, or nothing.
     */
    protected String getStatusText() {
        if (poiCategories != null && selectedCategoryIds().isEmpty()) {
            return getString(StringResourceIds.no_pois_selected);
        } else if (loadedLocations == null || loadedLocations.isEmpty()) {
            return getString(StringResourceIds.empty_points);
        }
        return "";
    }

    private List<Long> selectedCategoryIds() {
        List<Long> ids = new ArrayList<Long>();
        for (POICategory category : poiCategories) {
            if (category.getSelected() && !category.getAll()) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    /**
     * Requests the points of interest of the area, in the categories the filter shows, from the
     * server; the sync stores them for the loader.
     */
    @Override
    public Mutation createBoundsMutation(double left, double right, double top, double bottom, double locationLat, double locationLong) {
        JSONObject values = new JSONObject();
        try {
            JSONObject body = new JSONObject();
            body.put("latitude", locationLat);
            body.put("longitude", locationLong);
            body.put("west", left);
            body.put("east", right);
            body.put("north", top);
            body.put("south", bottom);
            // the filter's choice as it is now (the map asks off the main thread)
            poiCategories = POICategoryCache.loadCategories(getApplicationContext());
            body.put("categoryIds", new JSONArray(selectedCategoryIds()));
            values.put("postbody", body.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Mutation mutation = SyncManager.createAndSaveMutation(getApplicationContext(), 0, 0, POI.class, false, values, null);
        SyncManager.startSync(getApplicationContext());
        return mutation;
    }

    /**
     * Adds the stored points within the bounds, of a category the filter shows, to the map's
     * locations. The map asks off the main thread once its mutation has ended, when the sync has
     * stored its points, which loader 1 may not have delivered yet.
     */
    @Override
    public void onLocationsLoaded(List<TravelLocation> locations, double latEnd, double lonStart, double latStart, double lonEnd) {
        List<Long> shown = poiCategories == null ? null : selectedCategoryIds();
        for (POI poi : new EntityLoader<POI>(getApplicationContext(), POI.class).list()) {
            boolean inBounds = poi.getLat() >= Math.min(latStart, latEnd) && poi.getLat() <= Math.max(latStart, latEnd)
                    && poi.getLon() >= Math.min(lonStart, lonEnd) && poi.getLon() <= Math.max(lonStart, lonEnd);
            if (inBounds && (shown == null || poi.getPoiCategory() == null || shown.contains(poi.getPoiCategory().getId()))) {
                locations.add(TravelkitConfig.getInstance().fromPoi(poi));
            }
        }
    }

    @Override
    public void onLocationSelected(TravelLocation location) {
        onClick(location, null);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    /**
     * The search button looks up the text of the search field and marks the first place found.
     */
    @Override
    public void onClick(View view) {
        if (view == searchButton && searchView.getText().length() > 0) {
            setSupportProgressBarIndeterminateVisibility(true);
            new MapSearchTask(this).runSearch(new GeocodeSearch(searchView.getText().toString(), null));
        }
    }
}
