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

/**
 * Shows one trip leg as a header, a stop list and a map route. Loader 2 loads the leg, and loader
 * 1 watches the directions mutation that requestRoute creates.
 */
public class TripLegDetailActivity extends BaseModelActivity implements LoaderManager.LoaderCallbacks {
    @InjectView(android.R.id.list)
    ListView stopList;
    @InjectView(android.R.id.empty)
    private TextView emptyView;
    protected MMMapFragment mapFragment;
    protected Mutation mutation;
    PlannerRequest request;
    protected DirectionsRoute route;
    protected List<LatLng> routePoints = new ArrayList();
    /**
     * Work that needs leg but arrived before leg was loaded. It runs on the next leg result, and
     * each runnable clears this field itself.
     */
    Runnable pendingAction;
    protected String travelMode = "transit";
    /**
     * True until the first leg result is handled. It gates the one-time planner request lookup and
     * forces the first route request.
     */
    private boolean firstLoad = true;
    public TripLeg leg;
    protected List<Pair<Double, Double>> stopCoordinates = new ArrayList(0);
    protected MutationLoader syncLoader;

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        handleLoaderResult(loader, (LoaderResult) obj);
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Only the leg loader starts here; the mutation loader starts in requestRoute.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    protected void setupView() {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.tripleg_detail);
        this.mapFragment = (MMMapFragment) getSupportFragmentManager().findFragmentById(Id.mmMap);
        this.mapFragment.setMyLocationEnabled(false);
        // No stops are loaded around the leg: this screen gives the map no requester.
        this.mapFragment.isReadyFor(false);
        this.mapFragment.setZoomControlsEnabled(false);
        this.mapFragment.setAutoZoomEnabled(true);
        this.stopList.setEmptyView(this.emptyView);
        setSupportProgressBarIndeterminateVisibility(true);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menus are added only once a leg is loaded and its mode is not hidden. The
        // invalidateOptionsMenu call after each load rebuilds them.
        if (!(this.leg == null || this.leg.getMode().isHidden())) {
            getSupportMenuInflater().inflate(MenuResIds.is_favorite, menu);
            if (getIntent().getBooleanExtra("nl.selvoto.travelkit.EXTRA_SAVE_OPTION", false)) {
                getSupportMenuInflater().inflate(MenuResIds.calendar, menu);
            }
            getSupportMenuInflater().inflate(MenuResIds.trip_leg_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The starred and star items are never both shown; the leg's favorite flag picks one.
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
            TripLegStop arrivalTripLegStop = this.leg.getArrivalTripLegStop();
            // Transit and other types get no mode suffix. Example: a foot leg ending at 52.1, 5.1
            // gives google.navigation:ll=52.1,5.1&mode=w.
            String str = "";
            if (this.leg.getMode().getType().equals("foot")) {
                str = "&mode=w";
            } else if (this.leg.getMode().getType().equals("bike")) {
                str = "&mode=b";
            } else if (this.leg.getMode().getType().equals("car")) {
                str = "&mode=c";
            }
            // %s formats each Double with Double.toString, so the decimal separator is a dot in
            // every locale.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:ll=%s,%s%s", new Object[]{Double.valueOf(arrivalTripLegStop.getLat()), Double.valueOf(arrivalTripLegStop.getLon()), str})));
            if (this.leg.getMode().getType().equals("car")) {
                List installedApps = NavigationApp.getInstalledApps(this, arrivalTripLegStop.getLat(), arrivalTripLegStop.getLon());
                // For car legs, no installed app falls back to the generic navigation intent. One
                // app is opened directly, and several show a chooser.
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
    public Loader<LoaderResult> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            // Loader 1 returns the mutation set by requestRoute, so that field must be assigned
            // before this loader starts.
            case 1:
                this.syncLoader = new TripLegMutationLoader(this, this);
                return this.syncLoader;
            case 2:
                // Includes the trip with its planner requests, both end stops, the mode and the
                // stops so handleLoaderResult can read them. The stop table URI is observed so
                // that stop changes reload the leg.
                SingleModelLoader singleModelLoader = new SingleModelLoader(this, TripLeg.class, getModelId(), getModelLocalId(), "mTrip(mPlannerRequestOv,mPlannerRequestBike,mPlannerRequestFoot,mPlannerRequestCar),mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops");
                singleModelLoader.addObservedUri(MetaTable.forClass(TripLegStop.class).getContentUri());
                return singleModelLoader;
            default:
                return null;
        }
    }

    public void handleLoaderResult(Loader loader, LoaderResult loaderResult) {
        switch (loader.getId()) {
            case 1:
                // The route is read only once the group has a current mutation.
                if (((MutationGroup) loaderResult.getData()).getCurrent() != null) {
                    new DirectionsRouteLoadTask(this).execute(new Void[0]);
                    return;
                }
                return;
            case 2:
                String serviceId;
                this.leg = (TripLeg) loaderResult.getData();
                // The planner request and its URI are set up only on the first result, so later
                // results do not add the URI again.
                if (this.firstLoad) {
                    this.request = this.leg.getTrip().getPlannerRequest();
                    ((ItemLoader) loader).addObservedUri(Uri.withAppendedPath(MetaTable.forClass(PlannerRequest.class).getContentUri(), Long.toString(this.request.getId())));
                }
                // Runs after leg is assigned, because the deferred runnables read it.
                if (this.pendingAction != null) {
                    this.pendingAction.run();
                }
                // The header reuses the leg adapter's row with a one-leg list; selecting it does
                // nothing.
                new NoOpLegListener(this, this.request, new TripLegList(this, Arrays.asList(new TripLeg[]{this.leg}))).getView(0, findViewById(Id.tripLegDetailListItemHeader), (LinearLayout) findViewById(android.R.id.summary));
                String modeName = this.leg.getMode().getName();
                serviceId = this.leg.getMode().getType();
                // Example: mode name "bus" with service id "12" gives "Bus 12". Trains show the
                // departure platform instead of a service id.
                String capitalize = WordUtils.capitalize(modeName);
                if (serviceId.equals("foot")) {
                    capitalize = getString(StringResourceIds.mode_type_foot);
                } else if (serviceId.equals("car")) {
                    capitalize = getString(StringResourceIds.mode_type_car);
                } else if (serviceId.equals("bike")) {
                    capitalize = getString(StringResourceIds.mode_type_bike);
                }
                if (this.leg.getMode().getType().equals("train")) {
                    if (this.leg.getDepartureTripLegStop().getPlatform() != null) {
                        capitalize = capitalize + " (" + getString(StringResourceIds.mode_platform) + " " + this.leg.getDepartureTripLegStop().getPlatform() + ")";
                    }
                } else if (this.leg.getServiceId() != null) {
                    capitalize = capitalize + " " + this.leg.getServiceId();
                }
                setTitleWithAppFont(capitalize);
                if (this.leg.getServiceName() != null) {
                    getSupportActionBar().setSubtitle(getString(StringResourceIds.direction_1s, new Object[]{this.leg.getServiceName()}));
                }
                this.mapFragment.setTripLegStops(this.leg.getDepartureTripLegStop(), this.leg.getArrivalTripLegStop());
                // Order is departure, intermediate stops, then arrival.
                List arrayList = new ArrayList(this.leg.getTripLegStops());
                arrayList.add(this.leg.getArrivalTripLegStop());
                arrayList.add(0, this.leg.getDepartureTripLegStop());
                // Coordinates as (lon, lat) pairs, used to detect changes in the stops
                List arrayList2 = new ArrayList(arrayList.size());
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    TripLegStop tripLegStop = (TripLegStop) it.next();
                    arrayList2.add(new Pair(Double.valueOf(tripLegStop.getLon()), Double.valueOf(tripLegStop.getLat())));
                }
                // A new route is requested only on the first load or when any stop coordinate
                // changed, so reloads of the same leg do not resync directions.
                if (!this.stopCoordinates.equals(arrayList2) || this.firstLoad) {
                    requestRoute(this.leg, DirectionsHelper.toGoogleMode(this.leg));
                    this.stopCoordinates = arrayList2;
                }
                // Cleared only after the comparison above, which reads it.
                this.firstLoad = false;
                showStops(arrayList);
                invalidateOptionsMenu();
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void showStops(List<TripLegStop> list) {
        int layout = Layout.tripleg_detail_list_item;
        if (getIntent().getBooleanExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", false)) {
            // Keep only the departure and arrival stops
            while (1 < list.size() - 1) {
                list.remove(1);
            }
        }
        this.stopList.setAdapter(new TripLegStopAdapter(this, this, null, list, layout, new int[]{Id.txtvInfoLabel, Id.txtvInfoSubLabel, Id.txtvTiming}, new int[0]));
    }

    /**
     * Requires route to be set. Builds one plain-text row per step of every group, with a divider
     * after each row except the last row overall.
     */
    void populateRouteInfo(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        LayoutInflater from = LayoutInflater.from(this);
        String[][] parseSteps = DirectionsHelper.parseSteps(this.route.getLegsJson());
        for (int i = 0; i < parseSteps.length; i++) {
            String[] strArr = parseSteps[i];
            for (int i2 = 0; i2 < strArr.length; i2++) {
                String str = strArr[i2];
                LinearLayout linearLayout2 = (LinearLayout) from.inflate(Layout.tripleg_detail_list_item, linearLayout, false);
                ((TextView) linearLayout2.findViewById(Id.txtvInfoLabel)).setText(Html.fromHtml(str).toString());
                linearLayout2.findViewById(Id.txtvInfoSubLabel).setVisibility(View.GONE);
                linearLayout2.findViewById(Id.txtvTiming).setVisibility(View.GONE);
                linearLayout2.setPadding(0, linearLayout2.getPaddingTop(), 0, linearLayout2.getPaddingBottom());
                linearLayout2.setBackgroundResource(ColorResources.white);
                linearLayout.addView(linearLayout2);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Example: groups of 2 and 1 steps give 3 rows and 2 dividers.
                if (i < parseSteps.length - 1 || i2 < strArr.length - 1) {
                    linearLayout.addView(from.inflate(Layout.trip_leg_detail_route_segment_divider, linearLayout, false));
                }
            }
        }
        linearLayout.invalidate();
    }

    void requestRoute(TripLeg tripLeg, String str) {
        setSupportProgressBarIndeterminateVisibility(true);
        // The mutation must exist before the loader starts, because TripLegMutationLoader returns
        // it. initLoader reuses an existing loader 1 instead of creating another.
        this.mutation = DirectionsHelper.createDirectionsMutation(tripLeg, str, this);
        startService(new Intent(Intent.ACTION_SYNC, null, this, TravelkitSyncService.class));
        getSupportLoaderManager().initLoader(1, null, this);
        // DirectionsRouteLoadTask reads this to fall back from transit to walking. A walking
        // request that finds no route is not retried.
        this.travelMode = str;
    }
}
