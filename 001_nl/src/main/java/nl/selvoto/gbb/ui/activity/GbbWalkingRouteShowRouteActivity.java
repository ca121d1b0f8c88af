/*
 * Shows one walking route on a map. setupData loads the WalkingRoute by its server and local ids
 * and uses the route's name as the title. setupView sets up the map fragment's path colour, width
 * and location display. updateView reads both routeObserver and mapFragment, so it relies on
 * setupData and setupView having run, and it draws the route only once.
 */
package nl.selvoto.gbb.ui.activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import me.nortavel.ormsync.observer.ModelLoader;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.feed.WalkingRouteLoader;
import nl.selvoto.travelkit.model.WalkingRoute;
import nl.selvoto.travelkit.ui.activity.BaseModelActivity;
import nl.selvoto.travelkit.ui.fragment.MMMapFragment;

public class GbbWalkingRouteShowRouteActivity extends BaseModelActivity {

    ModelLoader<WalkingRoute> routeObserver;
    private MMMapFragment mapFragment;
    /**
     * Set before the first drawing in updateView, and never reset, so later updateView calls do
     * not pass the route to the map again.
     */
    private boolean routeLoaded = false;

    @Override
    protected void setupData() {
    	super.setupData();

    	routeObserver = new ModelLoader<WalkingRoute>(this, this, WalkingRoute.class, this.getModelId(), this.getModelLocalId());
    	addOrmObserver(routeObserver);

    	// The model is read right after the loader is built, so the title comes from the route as
    	// stored at that moment.
    	setTitle(routeObserver.getModel().getName());
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.green_walk_route);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

		mapFragment = (MMMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mmMap);
		mapFragment.setPathColor(this.getResources().getColor(R.color.theme_bg_color1_hard));
		mapFragment.setMyLocationEnabled(false);
		mapFragment.resetMap(false);
		mapFragment.setRouteWidth(4);

    }

    @Override
    protected void updateView() {
    	if (!routeLoaded) {
        	routeLoaded = true;

        	// The line is drawn from the route points, and the markers come from the locations
        	// WalkingRouteLoader derives from the same model.
        	mapFragment.setRoutePoints(routeObserver.getModel().getRoutePoints());

        	mapFragment.setTripLocations(WalkingRouteLoader.getRouteLocations(this, routeObserver.getModel()));
    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean itemHandled = true;


    	// The up button closes this activity instead of navigating to a parent. Every other item
    	// goes to the base class, whose answer is returned.
    	if (item.getItemId() == android.R.id.home) {
            finish();
    	} else {
    		itemHandled = super.onOptionsItemSelected(item);
    	}

    	return itemHandled;
    }
}
