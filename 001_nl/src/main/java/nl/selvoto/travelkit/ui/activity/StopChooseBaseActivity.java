/*
 * Map-and-search screen for picking a stop. setupView wires the map fragment's callbacks to this
 * activity and attaches a text watcher to the action-bar search field. Queries reach searchStops,
 * which cancels earlier searches and starts a StopSearchTask using the subclass's
 * createSearchTask. Selecting a stop opens the stop-detail activity; in the choose-stop-and-line
 * flow, that screen's result is passed back before this one finishes.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.ActivityFinder;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearch;
import nl.selvoto.travelkit.search.LocationSearchTask;
import nl.selvoto.travelkit.ui.fragment.BoundsMutationFactory;
import nl.selvoto.travelkit.ui.fragment.MMMapFragment;
import nl.selvoto.travelkit.ui.fragment.OnLocationSelectedListener;
import nl.selvoto.travelkit.ui.fragment.OnLocationsLoadedListener;
import nl.selvoto.travelkit.ui.fragment.ProgressListener;

public abstract class StopChooseBaseActivity extends BaseModelActivity implements ProgressListener,
        BoundsMutationFactory, OnLocationSelectedListener, OnLocationsLoadedListener {

    public static final String TAG = StopChooseBaseActivity.class.getSimpleName();
    AutoCompleteTextView searchInput;
    SearchView searchView;
    /**
     * Query whose results were last shown; StopSearchTask sets it, and searchStops skips a query
     * equal to it.
     */
    String lastQuery;
    MMMapFragment mapFragment;

    /**
     * Running searches; searchStops clears the list before adding, so it holds at most one task.
     */
    private List<LocationSearchTask> searchTasks = new ArrayList<LocationSearchTask>();
    /**
     * Mirrors the map fragment's progress callback and drives the indeterminate spinner through
     * updateProgress.
     */
    boolean loading = false;
    /**
     * When set, the next StopSearchTask result is dropped and the flag cleared, so exactly one
     * search result is skipped.
     */
    public boolean suppressSearch;


    @Override
    protected void setupView() {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(Layout.stop_choose);
        setTitleWithAppFont(StringResourceIds.stop_choose_title);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mapFragment = (MMMapFragment) getSupportFragmentManager().findFragmentById(Id.mmMap);
        mapFragment.setLoadingListener(this);
        mapFragment.setStopsRequester(this);
        mapFragment.setMarkerListener(this);
        mapFragment.setTravelLocationsQuerier(this);
        mapFragment.centerOnMyLocation();
        mapFragment.resetMap(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setupSearchField();
    }

    @Override
    protected void updateView() {
        updateProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(MenuResIds.stop_choose, menu);
        // The search view only exists once the menu is inflated, so it gets its listener here
        // rather than in setupView.
        searchView = (SearchView) menu.findItem(Id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new StopQueryListener(this));
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        loading = visible;
        updateProgress();
    }

    @Override
    public void onLocationSelected(TravelLocation location) {
        // Type 2 marks a stop and type 5 another kind of location; any other type is ignored.
        if (location.getType() == 2) {
            Stop stop = location.getStop();
            // ActivityFinder resolves the concrete subclass of the abstract detail activity; the
            // stop id goes in MODEL_ID and MODEL_LOCAL_ID is fixed at 0.
            Intent intent = new Intent(this, ActivityFinder.findActivityClass(this, StopDetailBaseActivity.class));
            intent.putExtra(MODEL_ID, stop.getId());
            intent.putExtra(MODEL_LOCAL_ID, 0L);
            // In the choose-stop-and-line flow, the detail screen is started for a result with
            // request code 10, so its choice can be passed back through onActivityResult.
            if ("action_choose_stop_and_line".equals(getIntent().getAction())) {
                intent.setAction("action_choose_stop_and_line");
                startActivityForResult(intent, 10);
            } else {
                startActivity(intent);
            }
        } else if (location.getType() == 5) {
            onOtherLocationSelected(location);
        }
    }

    protected void onOtherLocationSelected(TravelLocation location) {
        // hook for handling non-stop locations; does nothing by default
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the detail screen started above. Its data, if any, becomes this activity's
        // result, and this screen finishes even when no data came back.
        if (requestCode == 10) {
            if (data != null) {
                setResult(resultCode, data);
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract LocationSearch createSearchTask(String query);

    @Override
    protected int getLocationMode() {
        return 1;
    }

    protected void onMapReady(MMMapFragment mapFragment) {
    }

    public void searchStops(String query) {
        synchronized (this) {
            // No search runs until the user has loaded, because the user's latitude and longitude
            // seed the task; empty and repeated queries are ignored.
            if (user != null && query != null && query.length() > 0 && !query.equals(lastQuery)) {
                LocationSearchTask stopSearchTask = new StopSearchTask(this, user.getLat(), user.getLon(), 500L,
                        query);
                for (LocationSearchTask task : searchTasks) {
                    task.cancelAll();
                }
                searchTasks.clear();
                stopSearchTask.runSearch(createSearchTask(query));
                searchTasks.add(stopSearchTask);
            }
        }
    }

    private void setupSearchField() {
        View actionBarView = findViewById(Id.stop_choose_actionbar);
        searchInput = (AutoCompleteTextView) actionBarView.findViewById(Id.actv_search);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void updateProgress() {
        setSupportProgressBarIndeterminateVisibility(loading);
    }

}
