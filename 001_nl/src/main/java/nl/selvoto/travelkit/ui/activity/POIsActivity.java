/*
 * Shows a map of points of interest next to a navigation drawer whose entries come from the
 * TravelkitConfig menu items. onCreate runs the base setup and then builds the drawer, and
 * setupView attaches the map fragment's listeners and requesters. Loader results pass through
 * onLoadFinished into applyLoadedData, which stores the locations and categories. It updates the
 * status text and centers the map only while the resumed flag is set. Tapping a location opens a
 * dialog that leads to saveLocationAndReturn, which saves the location and hands its id to the
 * planner screen. onResume restores the original title and rebuilds the drawer list.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.widget.ItemView;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.LoaderResult;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.adapter.MenuAdapter;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;
import nl.selvoto.travelkit.planner.POICategoryCache;
import nl.selvoto.travelkit.ui.fragment.MMMapFragment;
import nl.selvoto.travelkit.views.ShowcaseView;

import me.nortavel.kit.util.ActivityFinder;

import roboguice.inject.InjectView;

public class POIsActivity extends BaseMapActivity {

    /**
     * The untyped loader result is cast to LoaderResult before delegating, so any other result
     * type throws ClassCastException here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyLoadedData(loader, (LoaderResult) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupDrawer dereferences the action bar and the injected drawerLayout and drawerList, so
        // it can only run once super.onCreate has returned.
        setupDrawer();
    }

    @Override
    protected void setupView() {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.poi_around_me_menu);
        keepMapPosition = false;

        searchView = (AutoCompleteTextView) findViewById(Id.actvSearch);

        mapFragment = (MMMapFragment) getSupportFragmentManager().findFragmentById(Id.mmMap);
        mapFragment.setLoadingListener(this);
        mapFragment.setMarkerListener(this);
        mapFragment.resetMap(false);
        mapFragment.setGeocodeOnTap(true);
        mapFragment.setMyLocationEnabled(true);

        getSupportActionBar().setTitle(getString(StringResourceIds.pois_activity));

        showcaseView = (ShowcaseView) findViewById(Id.scwHoldToSelect);

        // map information
        mapFragment.setStopsRequester(this);
        mapFragment.setTravelLocationsQuerier(this);
        // The map is reset a second time now that the stops requester and the travel locations
        // querier are attached; the earlier resetMap(false) ran before either was set.
        mapFragment.resetMap(true);

        searchButton.setOnClickListener(this);
    }

    /**
     * The first call records the action bar's current title as originalTitle, so onResume can put
     * it back after a drawer selection has changed it.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (originalTitle == null)
            originalTitle = getSupportActionBar().getTitle();
        currentTitle = title;
        getSupportActionBar().setTitle(currentTitle);
    }

    /**
     * The order matters: the title is captured before setupList, and the toggle is created before
     * it is registered as the drawer listener.
     */
    protected void setupDrawer() {
        originalTitle = getSupportActionBar().getTitle();
        setupList();

        drawerToggle = new MenuDrawerToggle(this, drawerLayout, DrawableIds.ic_navigation_drawer,
                StringResourceIds.drawer_open, StringResourceIds.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // On API levels 14 to 16 inclusive the action bar shows the logo drawable; on every other
        // level a transparent color resource takes its place, so no icon is visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            getSupportActionBar().setIcon(DrawableIds.ic_company_logo);
        else getSupportActionBar().setIcon(android.R.color.transparent);

        // Set the list's click listener
        drawerList.setOnItemClickListener(new POIsItemClickListener(this));

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle != null)
            drawerToggle.syncState();
    }

    /**
     * Unlike onPostCreate, this does not check drawerToggle for null, so setupDrawer must have run
     * before any configuration change reaches here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Runs from setupDrawer and again from every onResume, and each run fetches the menu items and
     * creates a new MenuAdapter. For example, extra 3 selects the item whose id is 3, and no extra
     * selects id 1.
     */
    private void setupList() {
        menuItems = TravelkitConfig.getInstance().getMenuItems();

        // The extra is read as an int and widened to compare with item ids. It defaults to 1 when
        // absent. Only the first match is selected; with no match, selectedItem keeps its
        // previous value.
        long poisId = getIntent().getIntExtra(BaseTravelActivity.EXTRA_MENU_ITEM_ID, 1);
        for (DrawerMenuItem item : menuItems) {
            if (item.getId() == poisId) {
                item.setDefaultSelected(true);
                item.setSelected(true);
                selectedItem = item;
                break;
            }
        }
        // A null divider with zero height removes the separators between drawer rows.
        drawerList.setDivider(null);
        drawerList.setDividerHeight(0);
        menuAdapter = new MenuAdapter(this, menuItems, null);
        drawerList.setAdapter(menuAdapter);
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.NONE;
    }

    /**
     * Shared by the adapter and selectPosition, which indexes this list by the clicked row
     * position.
     */
    List<DrawerMenuItem> menuItems;

    DrawerMenuItem selectedItem;
    MenuAdapter menuAdapter;

    /**
     * originalTitle is what onResume restores, and currentTitle follows each setTitle call.
     */
    private CharSequence currentTitle;
    private CharSequence originalTitle;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * RoboGuice injects both drawer views by these framework ids, which the layout must use for
     * the drawer and its list.
     */
    @InjectView(android.R.id.background)
    DrawerLayout drawerLayout;

    @InjectView(android.R.id.empty)
    private ListView drawerList;

    /**
     * position must be a valid index into menuItems, or get throws IndexOutOfBoundsException. The
     * title goes through setTitle, so originalTitle is captured first if still unset.
     */
    void selectPosition(int position) {
        drawerList.setItemChecked(position, true);
        setTitle(menuItems.get(position).getTitle(getApplicationContext()));
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public void onClick(TravelLocation location, ItemView<TravelLocation> itemView) {
        // The two use-as buttons get this activity and the tapped location; cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle(location.getDisplayTitle())
                .setMessage(StringResourceIds.poi_message)
                        // Set the action buttons
                .setPositiveButton(StringResourceIds.use_as_arrival, new UseAsArrivalClickListener(this, location))
                .setNeutralButton(StringResourceIds.use_as_departure, new UseAsDepartureClickListener(this, location))
                .setNegativeButton(StringResourceIds.cancel, null);

        builder.create().show();
    }

    /**
     * The planner class is resolved through ActivityFinder. The result code travels as
     * EXTRA_LOCATION_TYPE, so the planner can tell whether this is an arrival or a departure.
     */
    protected void saveLocationAndReturn(TravelLocation location, int resultCode) {
        new EntityLoader<TravelLocation>(this.getApplicationContext(), TravelLocation.class).save(location);

        Intent i = new Intent(getApplicationContext(), ActivityFinder.findActivityClass(getApplicationContext(), PlannerRequestNewActivity.class));
        i.putExtra(LocationChooseActivity.EXTRA_LOCATION_ID, location.getId());
        i.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, resultCode);

        // If a planner activity is already in the task, the activities above it are removed
        // instead of stacking a new copy on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        finish();
    }

    /**
     * Any item toggles the drawer. An open drawer is closed and the item is consumed. A closed
     * drawer is opened, yet false is returned, reporting the item as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the nav drawer is open, close it
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        if(drawerOpen) {
            drawerLayout.closeDrawer(drawerList);
            return true;
        } else {
            if(drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawers();
            else drawerLayout.openDrawer(drawerList);

            return false;
        }
    }

    /**
     * Runs only while the map fragment's suppressZoomToast flag is set and the activity is
     * resumed. Clearing the flag afterwards makes the show transaction happen once per time the
     * flag is set. Keeping the commit out of the paused period avoids the IllegalStateException
     * thrown by a commit after state is saved.
     */
    private void showMapFragment() {
        if (mapFragment.suppressZoomToast == true && resumed == true) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment ftFragment = getSupportFragmentManager().findFragmentById(Id.mmMap);
            ft.show(ftFragment);
            ft.commit();
            mapFragment.suppressZoomToast = false;
        }
    }

    @Override
    public void applyLoadedData(Loader<LoaderResult> loader, LoaderResult data) {
        showMapFragment();
        loadedLocations = (List) data.getResult();

        // Categories are reloaded from POICategoryCache on every load result.
        poiCategories = POICategoryCache.loadCategories(getApplicationContext());

        // Loaded data is always stored, but the UI is touched only while resumed.
        // centeredOnMyLocation is never reset here, so the map centers at most once per activity
        // instance.
        if (resumed) {
            statusText.setText(getStatusText());
            if (centeredOnMyLocation == false) {
                mapFragment.centerOnMyLocation();
                centeredOnMyLocation = true;
            }
        }
    }

    /**
     * Starts true, so a load that finishes before the first onResume still updates the status and
     * centers the map.
     */
    private boolean resumed = true;

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Rebuilding the list and title here undoes any drawer selection made before leaving the
     * screen. When originalTitle is still null, nothing is restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (originalTitle != null) {
            currentTitle = originalTitle;
            getSupportActionBar().setTitle(originalTitle);
            setupList();
        }
    }
}
