/*
 * Shows one trip leg: a mode title, the stop list, a map with the route, and favorite, calendar
 * and navigation menu actions. Loader 2 loads the leg with its trip, stops and mode, and delivers
 * again when stops or the trip's planner request change. Each result rebuilds the screen and, on
 * the first load or after stop coordinates change, calls requestRoute. requestRoute creates a
 * directions mutation, starts the sync service and starts loader 1, which launches
 * DirectionsRouteLoadTask once the mutation group has a current entry. Route work that finishes
 * before the leg is known waits in pendingAction.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.MutationLoader;
import me.nortavel.ormsync.observer.SingleModelLoader;

import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.adapter.navigation.NavigationApp;
import nl.selvoto.travelkit.model.DirectionsRoute;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.sync.TravelkitSyncService;
import nl.selvoto.travelkit.ui.fragment.MMMapFragment;
import nl.selvoto.travelkit.planner.DirectionsHelper;

import org.apache.commons.lang3.text.WordUtils;

import roboguice.inject.InjectView;

public class TripLegDetailActivity extends BaseModelActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Package-visible because DirectionsRouteLoadTask casts this list's adapter to ItemListAdapter
     * and refreshes it when a route arrives.
     */
    @InjectView(android.R.id.list)
    ListView stopList;
    @InjectView(android.R.id.empty)
    private TextView emptyView;
    protected MMMapFragment mapFragment;
    /**
     * Directions mutation from the latest requestRoute call. TripLegMutationLoader reports it as
     * the current mutation.
     */
    protected Mutation mutation;
    /**
     * Planner request of the leg's trip. It is captured only on the first leg result and reused to
     * build the header on every later result.
     */
    PlannerRequest request;
    /**
     * Last route set by DirectionsRouteLoadTask. populateRouteInfo reads its legs JSON, so this
     * must be set before that method runs.
     */
    protected DirectionsRoute route;
    /**
     * Decoded route polyline shown on the map. It is emptied when no route is found.
     */
    protected List<LatLng> routePoints = new ArrayList();
    /**
     * Work waiting for the leg to load, set by DirectionsRouteLoadTask. The next leg result runs
     * it, and each runnable clears the field itself.
     */
    Runnable pendingAction;
    /**
     * Mode passed to the latest requestRoute call. A missing route falls back to walking only
     * while this is transit, so the fallback cannot repeat.
     */
    protected String travelMode = "transit";
    /**
     * True until the first leg result is handled. That result captures the planner request and
     * always requests a route.
     */
    private boolean firstLoad = true;
    public TripLeg leg;
    /**
     * Stop coordinates of the last routed leg, departure first and arrival last. Empty at start,
     * so the first comparison always differs.
     */
    protected List<Pair<Double, Double>> stopCoordinates = new ArrayList(0);
    /**
     * Holds loader 1 once onCreateLoader builds it.
     */
    protected MutationLoader syncLoader;

    /**
     * Both loaders here deliver a LoaderResult, so every result is cast and passed on.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleLoaderResult(loader, (LoaderResult) result);
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Starts only the leg loader; the directions loader starts later, in requestRoute.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    protected void setupView() {
        // The indeterminate progress feature must be requested before setContentView, which
        // follows.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.tripleg_detail);
        this.mapFragment = (MMMapFragment) getSupportFragmentManager().findFragmentById(Id.mmMap);
        this.mapFragment.setMyLocationEnabled(false);
        // No stops are loaded around the leg: this screen gives the map no requester.
        this.mapFragment.resetMap(false);
        this.mapFragment.setZoomControlsEnabled(false);
        this.mapFragment.setAutoZoomEnabled(true);
        this.stopList.setEmptyView(this.emptyView);
        // The spinner stays on until DirectionsRouteLoadTask stores a route; requestRoute turns it
        // on again.
        setSupportProgressBarIndeterminateVisibility(true);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite, calendar and leg menus appear only once the leg is loaded and its mode is
        // not hidden. Each leg result calls invalidateOptionsMenu so this check runs again.
        if (!(this.leg == null || this.leg.getMode().isHidden())) {
            getSupportMenuInflater().inflate(MenuResIds.is_favorite, menu);
            // The calendar item needs the save-option extra on the launching intent, which
            // defaults to off.
            if (getIntent().getBooleanExtra("nl.selvoto.travelkit.EXTRA_SAVE_OPTION", false)) {
                getSupportMenuInflater().inflate(MenuResIds.calendar, menu);
            }
            getSupportMenuInflater().inflate(MenuResIds.trip_leg_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of starred and star is shown, matching the leg's favorite flag. Each check
        // skips a menu that lacks the item, such as before the leg loads.
        if (!(this.leg == null || menu.findItem(Id.menu_starred) == null)) {
            menu.findItem(Id.menu_starred).setVisible(this.leg.isFavorite());
        }
        if (!(this.leg == null || menu.findItem(Id.menu_star) == null)) {
            menu.findItem(Id.menu_star).setVisible(!this.leg.isFavorite());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (this.leg != null && menuItem.getItemId() == Id.menu_directions) {
            // Navigation targets the arrival stop of the leg.
            TripLegStop arrivalTripLegStop = this.leg.getArrivalTripLegStop();
            // Foot, bike and car legs append a mode parameter and other modes append nothing. For
            // example, a car leg ending at 52.1, 5.1 gives google.navigation:ll=52.1,5.1&mode=c.
            String modeSuffix = "";
            if (this.leg.getMode().getType().equals("foot")) {
                modeSuffix = "&mode=w";
            } else if (this.leg.getMode().getType().equals("bike")) {
                modeSuffix = "&mode=b";
            } else if (this.leg.getMode().getType().equals("car")) {
                modeSuffix = "&mode=c";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:ll=%s,%s%s", new Object[]{Double.valueOf(arrivalTripLegStop.getLat()), Double.valueOf(arrivalTripLegStop.getLon()), modeSuffix})));
            if (this.leg.getMode().getType().equals("car")) {
                // Car legs prefer installed navigation apps. With none, the generic intent above
                // is used; with one, it launches directly; with more, NavigationAppChooser opens
                // with the first app preselected.
                List installedApps = NavigationApp.getInstalledApps(this, arrivalTripLegStop.getLat(), arrivalTripLegStop.getLon());
                if (installedApps.size() <= 1) {
                    Intent createIntent;
                    if (installedApps.size() == 1) {
                        createIntent = ((NavigationApp) installedApps.get(0)).createIntent();
                    } else {
                        createIntent = intent;
                    }
                    startActivity(createIntent);
                } else if (installedApps.size() > 1) {
                    new NavigationAppChooser(this, this, installedApps, (NavigationApp) installedApps.get(0), "Kies navigatie app:").show();
                }
            } else {
                startActivity(intent);
            }
            return true;
        } else if (menuItem.getItemId() == Id.menu_calendar) {
            // Unlike the other leg actions this branch does not check the leg, because
            // CalendarSaveTask reloads the leg by model id itself.
            new CalendarSaveTask(this).execute(new Void[0]);
            return true;
        } else if (this.leg != null && menuItem.getItemId() == Id.menu_starred) {
            new UnstarTripLegTask(this).execute(new Void[0]);
            return true;
        } else if (this.leg == null || menuItem.getItemId() != Id.menu_star) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            new StarTripLegTask(this).execute(new Void[0]);
            return true;
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Id 1 watches the directions mutation. Id 2 loads the leg with its trip, planner
        // requests, end stops, mode and intermediate stops. Any other id returns null.
        switch (id) {
            case 1:
                this.syncLoader = new TripLegMutationLoader(this, this);
                return this.syncLoader;
            case 2:
                SingleModelLoader singleModelLoader = new SingleModelLoader(this, TripLeg.class, getModelId(), getModelLocalId(), "mTrip(mPlannerRequestOv,mPlannerRequestBike,mPlannerRequestFoot,mPlannerRequestCar),mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops");
                // Observing the whole stop table makes loader 2 deliver again whenever any stop
                // changes.
                singleModelLoader.addObservedUri(MetaTable.forClass(TripLegStop.class).getContentUri());
                return singleModelLoader;
            default:
                return null;
        }
    }

    /**
     * Applies one loader result. A loader 1 result only triggers a read of the stored route, while
     * a loader 2 result rebuilds the whole screen from the new leg.
     */
    public void handleLoaderResult(Loader loader, LoaderResult loaderResult) {
        switch (loader.getId()) {
            case 1:
                // The route is read only when the mutation group has a current entry; otherwise
                // the result is ignored.
                if (((MutationGroup) loaderResult.getData()).getCurrent() != null) {
                    new DirectionsRouteLoadTask(this).execute(new Void[0]);
                    return;
                }
                return;
            case 2:
                String modeType;
                this.leg = (TripLeg) loaderResult.getData();
                // On the first result only, the trip's planner request is captured and its row URI
                // added to the loader, so later changes to that request also re-deliver the leg.
                if (this.firstLoad) {
                    this.request = this.leg.getTrip().getPlannerRequest();
                    ((ItemLoader) loader).addObservedUri(Uri.withAppendedPath(MetaTable.forClass(PlannerRequest.class).getContentUri(), Long.toString(this.request.getId())));
                }
                // Runs route work parked before the leg existed; that work needs the leg just
                // assigned above.
                if (this.pendingAction != null) {
                    this.pendingAction.run();
                }
                // Renders the leg's summary row into the header view through an adapter whose
                // selection callback does nothing.
                new NoOpLegListener(this, this.request, new TripLegList(this, Arrays.asList(new TripLeg[]{this.leg}))).getView(0, findViewById(Id.tripLegDetailListItemHeader), (LinearLayout) findViewById(android.R.id.summary));
                String modeName = this.leg.getMode().getName();
                modeType = this.leg.getMode().getType();
                // The title defaults to the capitalized mode name, while foot, car and bike use
                // fixed strings.
                String title = WordUtils.capitalize(modeName);
                if (modeType.equals("foot")) {
                    title = getString(StringResourceIds.mode_type_foot);
                } else if (modeType.equals("car")) {
                    title = getString(StringResourceIds.mode_type_car);
                } else if (modeType.equals("bike")) {
                    title = getString(StringResourceIds.mode_type_bike);
                }
                // Train titles add the departure platform when it is known; other modes add the
                // service id when present. For example, a mode named bus with service id 12 gives
                // Bus 12.
                if (this.leg.getMode().getType().equals("train")) {
                    if (this.leg.getDepartureTripLegStop().getPlatform() != null) {
                        title = title + " (" + getString(StringResourceIds.mode_platform) + " " + this.leg.getDepartureTripLegStop().getPlatform() + ")";
                    }
                } else if (this.leg.getServiceId() != null) {
                    title = title + " " + this.leg.getServiceId();
                }
                setTitleWithAppFont(title);
                if (this.leg.getServiceName() != null) {
                    getSupportActionBar().setSubtitle(getString(StringResourceIds.direction_1s, new Object[]{this.leg.getServiceName()}));
                }
                this.mapFragment.setTripLegStops(this.leg.getDepartureTripLegStop(), this.leg.getArrivalTripLegStop());
                // Builds a copy ordered departure, intermediate stops, arrival, so showStops can
                // trim it without touching the leg's own list.
                List stops = new ArrayList(this.leg.getTripLegStops());
                stops.add(this.leg.getArrivalTripLegStop());
                stops.add(0, this.leg.getDepartureTripLegStop());
                // Coordinates as (lon, lat) pairs, used to detect changes in the stops
                List coordinates = new ArrayList(stops.size());
                Iterator it = stops.iterator();
                while (it.hasNext()) {
                    TripLegStop tripLegStop = (TripLegStop) it.next();
                    coordinates.add(new Pair(Double.valueOf(tripLegStop.getLon()), Double.valueOf(tripLegStop.getLat())));
                }
                // A route is requested on the first load and afterwards only when a stop
                // coordinate changed, so re-deliveries for other changes do not repeat the
                // request.
                if (!this.stopCoordinates.equals(coordinates) || this.firstLoad) {
                    requestRoute(this.leg, DirectionsHelper.toGoogleMode(this.leg));
                    this.stopCoordinates = coordinates;
                }
                // Cleared after the first pass so the planner request URI is added only once.
                this.firstLoad = false;
                showStops(stops);
                invalidateOptionsMenu();
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Binds the stops to the list using the detail row layout and its three text views. The
     * small-summary extra first trims the list to its two end stops.
     */
    private void showStops(List<TripLegStop> list) {
        int layout = Layout.tripleg_detail_list_item;
        if (getIntent().getBooleanExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", false)) {
            // Keep only the departure and arrival stops
            while (1 < list.size() - 1) {
                // Each removal at index 1 shifts later stops down. Five stops take three removals
                // and leave departure and arrival, while lists of two or fewer stops are
                // untouched.
                list.remove(1);
            }
        }
        this.stopList.setAdapter(new TripLegStopAdapter(this, this, null, list, layout, new int[]{Id.txtvInfoLabel, Id.txtvInfoSubLabel, Id.txtvTiming}, new int[0]));
    }

    /**
     * Fills the given layout with one row per direction step from the stored route's legs JSON,
     * turning each step's HTML into plain text and hiding the sub-label and timing views. Requires
     * route to be set.
     */
    void populateRouteInfo(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        String[][] stepGroups = DirectionsHelper.parseSteps(this.route.getLegsJson());
        for (int i = 0; i < stepGroups.length; i++) {
            String[] steps = stepGroups[i];
            for (int j = 0; j < steps.length; j++) {
                String step = steps[j];
                LinearLayout row = (LinearLayout) inflater.inflate(Layout.tripleg_detail_list_item, linearLayout, false);
                ((TextView) row.findViewById(Id.txtvInfoLabel)).setText(Html.fromHtml(step).toString());
                row.findViewById(Id.txtvInfoSubLabel).setVisibility(View.GONE);
                row.findViewById(Id.txtvTiming).setVisibility(View.GONE);
                row.setPadding(0, row.getPaddingTop(), 0, row.getPaddingBottom());
                row.setBackgroundResource(ColorResources.white);
                linearLayout.addView(row);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Adds a divider after every step except the last step of the last group. For
                // example, two groups of two steps give four rows and three dividers.
                if (i < stepGroups.length - 1 || j < steps.length - 1) {
                    linearLayout.addView(inflater.inflate(Layout.trip_leg_detail_route_segment_divider, linearLayout, false));
                }
            }
        }
        linearLayout.invalidate();
    }

    /**
     * Starts a directions request for a leg. It shows the spinner, creates the mutation that
     * TripLegMutationLoader reports, starts the sync service and starts loader 1, then records the
     * mode for the walking fallback.
     */
    void requestRoute(TripLeg tripLeg, String travelMode) {
        setSupportProgressBarIndeterminateVisibility(true);
        this.mutation = DirectionsHelper.createDirectionsMutation(tripLeg, travelMode, this);
        startService(new Intent(Intent.ACTION_SYNC, null, this, TravelkitSyncService.class));
        // If loader 1 already exists, initLoader keeps it rather than creating another; that
        // loader reads the mutation field whenever it asks for the current mutation.
        getSupportLoaderManager().initLoader(1, null, this);
        this.travelMode = travelMode;
    }
}
