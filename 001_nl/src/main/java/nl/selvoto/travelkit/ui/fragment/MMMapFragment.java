/*
 * Shows a Google MapView with travel locations, trip endpoints, points of interest and route
 * polylines, and loads travel locations for the visible area once the camera is zoomed in far
 * enough. A loader supplies a MutationGroup. Each load result and each refreshView compares the id
 * of the first succeeded mutation with the last one seen, starts a LocationLoadTask for the view
 * bounds when needed, then redraws. Host code passes trip, route, POI and location lists through
 * setters that call invalidateView, and camera moves start a MapDelayedRedrawThread.
 * redrawOverlays merges the lists, skips drawing when nothing changed, and rebuilds the markers
 * and the marker-id map. The lifecycle and refresh paths are guarded by mMapReady, which only
 * onCreate sets, and only after Play Services report success.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.MutationLoader;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.DimenResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.POI;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.search.GoAboutNearbySearch;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;

/**
 * Registers itself in setupView as the marker, map click, long click, info window and camera
 * listener, and acts as the callback for its own mutation loader.
 */
public class MMMapFragment extends ModelFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Set by onCreateLoader, and replaced in refreshView when the current mutation reports the
     * connection-error state.
     */
    private MutationLoader mutationLoader;

    /**
     * Used for both initLoader and restartLoader; onCreateLoader throws for any other id.
     */
    private static final int MMMAPFRAGMENT_LOADER_ID = 5234;
    /**
     * Whenever mapView.getMap().getCameraPosition().zoom is below this value, stops are not loaded and
     * refreshOverlays clears the map.
     */
    private static final float MMMAP_STOPSTHRESHOLD = 14F;
    /**
     * Equal to the stops threshold, so selecting a location with a move zooms the camera to where
     * stops start to load.
     */
    private static final float MMMAP_SELECTEDSTOPZOOM = 14F;

    /**
     * Holds an empty group until the first onLoadFinished replaces it, so refresh code can call
     * its methods before any data arrives.
     */
    MutationGroup mutationGroup = new MutationGroup(null);

    /**
     * Stays false when Play Services are unavailable; then setupView binds no MapView and the
     * guarded paths never touch mapView.
     */
    boolean mMapReady = false;
    /**
     * Set when the first succeeded mutation's id differs from lastMutationVersion. Because it is
     * or-ed in, it stays true across refreshes until a new load task starts.
     */
    private boolean mutationChanged = false;
    boolean active = true;
    boolean zoomHintPending;

    /**
     * These all start false, but the constructor's initDefaults turns on my-location and auto
     * refresh.
     */
    private boolean mGeocodeOnTap = false, mMyLocationEnabled = false,
            mAutoRefresh = false;

    public MapView mapView;

    /**
     * The loaded or host-supplied locations; they come first in the merged list that
     * redrawOverlays builds.
     */
    List<TravelLocation> travelLocations = new ArrayList<TravelLocation>();
    /**
     * view* hold the visible region and center from updateViewBounds; loadTravelLocationsIfNeeded
     * compares them against the loaded* bounds to decide whether a new load is needed.
     */
    protected double viewNorth, viewSouth, viewEast, viewWest, loadedNorth, loadedSouth, loadedEast, loadedWest, centerLon, centerLat;
    /**
     * Holds at most one entry, since showSelectedLocation clears it before each add; its marker
     * opens its info window on redraw.
     */
    private List<TravelLocation> selectedLocations = new ArrayList<TravelLocation>();
    private List<TravelLocation> tripLocations = new ArrayList<TravelLocation>();
    private List<TravelLocation> poiLocations = new ArrayList<TravelLocation>();

    /**
     * Drawn as one chained line: consecutive points are joined.
     */
    private List<LatLng> routePoints = new ArrayList<LatLng>();
    /**
     * Each inner list is drawn as its own chain, so the last point of one segment is not joined to
     * the first point of the next.
     */
    private List<List<LatLng>> routeSegments = new ArrayList<List<LatLng>>();

    /**
     * Copies of what is currently drawn; redrawOverlays compares them with the new data and skips
     * the full clear-and-redraw when all three match.
     */
    private List<TravelLocation> shownLocations = new ArrayList<TravelLocation>();
    private List<LatLng> shownRoutePoints = new ArrayList<LatLng>();
    private List<List<LatLng>> shownRouteSegments = new ArrayList<List<LatLng>>();

    /**
     * Limits the "waiting for location" toast to one showing until centerOnMyLocation finds a
     * location and resets it.
     */
    private boolean locationWarningShown = false;

    /**
     * Keyed by the marker id from Marker.getId(). It is rebuilt on every redraw, and the marker
     * callbacks throw for any id not in it.
     */
    private HashMap<String, TravelLocation> markerLocations = new HashMap<String, TravelLocation>();

    /**
     * The last progress state sent to loadingListener, so the listener is only called when the
     * state flips.
     */
    private boolean mProgressShown = false;
    private long lastMutationVersion;

    private OnLocationSelectedListener markerListener;
    private ProgressListener loadingListener;

    private BoundsMutationFactory stopsRequester;
    private OnLocationsLoadedListener travelLocationsQuerier;

    /**
     * Read from a colour resource in onCreate; setPathColor can override it afterwards.
     */
    private int pathColor;
    private float routeWidth = 6.0F;
    private boolean mAutoZoom = true;

    /**
     * Kept from onCreate because the MapView only exists once setupView runs.
     */
    private Bundle savedState;

    Handler handler;

    public MMMapFragment() {
        initDefaults();
    }

    /**
     * Turns on my-location and automatic loading; geocode-on-tap stays off until setGeocodeOnTap
     * is called.
     */
    private void initDefaults() {
        mMyLocationEnabled = true;
        mAutoRefresh = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mMapReady is settled before super.onCreate runs. savedState is kept for mapView.onCreate in
        // setupView.
        pathColor = getModelActivity().getResources().getColor(ColorResources.mapview_path);

        // The error dialog is shown with request code 1122. In that case mMapReady stays false and
        // the map is never set up.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1122).show();
        } else {
            MapsInitializer.initialize(getActivity());
            mMapReady = true;
        }

        savedState = savedInstanceState;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupData() {
        // start loading data
        getLoaderManager().initLoader(MMMAPFRAGMENT_LOADER_ID, null, this);
    }

    @Override
    protected View inflateView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(Layout.mm_map_fragment, container, false);
    }

    /**
     * Runs only when the map is ready. Zoom gestures and zoom buttons are turned off, so zoom
     * changes come from code or from setZoomControlsEnabled. The camera starts at a fixed point at
     * zoom 7, below the stops threshold of 14, so no stops load until the user zooms in.
     */
    @Override
    protected void setupView() {
        if (mMapReady) {
            handler = new Handler();

            mapView = (MapView) getView().findViewById(Id.mvMap);
            // Hands the MapView the bundle that onSaveInstanceState filled through
            // mapView.onSaveInstanceState(outState).
            mapView.onCreate(savedState);
            mapView.getMap().setOnMarkerClickListener(this);
            mapView.getMap().setOnMapClickListener(this);
            mapView.getMap().setOnMapLongClickListener(this);
            mapView.getMap().setOnInfoWindowClickListener(this);
            mapView.getMap().getUiSettings().setCompassEnabled(false);
            mapView.getMap().getUiSettings().setZoomGesturesEnabled(false);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mapView.getMap().setMyLocationEnabled(mMyLocationEnabled);
            mapView.getMap().setOnCameraChangeListener(this);
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.044678, 5.515137), 7));
        }
    }

    @Override
    protected void refreshView() {
        // check if this view has been properly initialized before drawing it
        if (mMapReady) {
            // track version changes of the first succeeded mutation
            if (mAutoRefresh) {
                final Mutation current = mutationGroup.getFirstSucceeded();
                if (current != null) {
                    // For example, lastMutationVersion 10 and a current id of 12 sets the flag; a
                    // later refresh that also sees 12 leaves the flag as it was.
                    mutationChanged |= (current.getId() != lastMutationVersion);
                    lastMutationVersion = current.getId();
                }
                // Runs before the redraw, so a load that starts here already counts toward the
                // progress state set at the end.
                loadTravelLocationsIfNeeded();
            }

            redrawOverlays();

            // apply the my location setting to the map controls
            mapView.getMap().getUiSettings().setMyLocationButtonEnabled(mMyLocationEnabled);

            // A group that is only pending is still working, so the error check looks only at a
            // settled current mutation.
            if (!mutationGroup.isPendingOnly()) {
                Mutation errorMutation = mutationGroup.getCurrent();
                if (errorMutation != null && errorMutation.getEndState() == 4 && errorMutation.getErrorType() == 2) {
                    // force a clean reload of the mutation loader
                    mutationLoader = new MapMutationProvider(this, getActivity());
                    getLoaderManager().restartLoader(MMMAPFRAGMENT_LOADER_ID, null, this);

                    showConnectionError();
                }
            }
            updateProgress();
        }
    }

    /**
     * Progress is on while the mutation group is only pending or a stops task is running.
     * Synchronized because a load can finish while another thread refreshes. The listener value is
     * computed again, but from the same state.
     */
    private synchronized void updateProgress() {
        boolean pendingOrActiveLoad = mutationGroup.isPendingOnly() || (stopsTask != null && stopsTask.isActive());
        if (pendingOrActiveLoad != mProgressShown) {
            mProgressShown = pendingOrActiveLoad;
            if (loadingListener != null) {
                loadingListener.setProgressVisible(mutationGroup.isPendingOnly() || (stopsTask != null && stopsTask.isActive()));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before the MapView is destroyed, so code that checks it can tell the fragment is
        // going away.
        active = false;
        if (mMapReady) {
            mapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mMapReady) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }


    /**
     * The Map fragment implementation needs to make sure all lifecycle events trigger
     * the correct map events. This is done in the onPause and onResume
     */
    @Override
    public void onPause() {
        if (mMapReady) {
            // The MapView is paused before the fragment, and resumed in onResume before the
            // fragment.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mMapReady) {
            mapView.onResume();
        }

        super.onResume();

        // After resuming with auto refresh, the overlays are reloaded or the map is cleared,
        // depending on the current zoom.
        if (mMapReady && mAutoRefresh) {
            refreshOverlays();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapReady) {
            // Lets the MapView write its own state into the fragment's bundle; setupView passes it
            // back through savedState.
            mapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * With a known location, animates to it at zoom 14 (the stop threshold) and runs a
     * MapReadyRunnable 2000 ms later on a Handler bound to this thread. Without a location, it
     * falls back to the waiting thread.
     */
    public void centerOnMyLocation() {
        if (mMapReady) {
            // Zoom in to the user's location

            if (mapView.getMap().getMyLocation() != null) {
                LatLng ll = new LatLng(mapView.getMap().getMyLocation().getLatitude(),
                        mapView.getMap().getMyLocation().getLongitude());
                mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 14f));

                locationWarningShown = false;
                int delay = 2000;

                new Handler().postDelayed(new MapReadyRunnable(this), delay);
            } else {
                requestLocation();
            }
        }
    }

    Thread locationWaitThread;

    /**
     * Only one waiting thread is created while locationWaitThread is set. The toast shows only
     * while the warning flag is clear.
     */
    private void requestLocation() {
        // wait in a background thread until a location is available
        if (locationWaitThread == null) {
            if (!locationWarningShown) {
                Toast.makeText(getModelActivity(), getModelActivity().getString(StringResourceIds.mm_map_fragment_waiting_for_location), Toast.LENGTH_SHORT).show();
                locationWarningShown = true;
            }

            locationWaitThread = new MapDelayedRefreshThread(this);
            locationWaitThread.start();
        }
    }

    /**
     * Does nothing when auto zoom is off or there are fewer than two trip locations. Two locations
     * are fitted as a bounding box made from their TripLegStop coordinates. More than two center
     * on the average at zoom 12; for example, latitudes 52.0, 52.2 and 52.4 give 52.2. An
     * IllegalStateException from these calls hands over to the retry thread in
     * fetchLastKnownLocation.
     */
    final void fitTripBounds() {
        if (!mAutoZoom) {
            return;
        }
        try {
            if (tripLocations.size() == 2) {
                TripLegStop first = tripLocations.get(0).getTripLegStop();
                TripLegStop second = tripLocations.get(1).getTripLegStop();

                zoomToBounds(first.getLat(), first.getLon(), second.getLat(), second.getLon());
            } else if (tripLocations.size() > 2) {
                double totalLat = 0;
                double totalLon = 0;
                for (TravelLocation spot : tripLocations) {
                    totalLat += spot.getLat();
                    totalLon += spot.getLon();
                }
                mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(totalLat / tripLocations.size(), totalLon / tripLocations.size()), 12f));
            }
        } catch (IllegalStateException e) {
            fetchLastKnownLocation();
        }
    }

    public void zoomToBounds(double latStart, double lonStart, double latEnd, double lonEnd) {
        // Sorts the two corners whatever their order. For example, (52.1, 5.2) to (52.0, 5.0)
        // gives northeast (52.1, 5.2) and southwest (52.0, 5.0).
        LatLng northeast = new LatLng((latStart >= latEnd) ? latStart : latEnd, (lonStart >= lonEnd) ? lonStart : lonEnd);
        LatLng southwest = new LatLng((latStart < latEnd) ? latStart : latEnd, (lonStart < lonEnd) ? lonStart : lonEnd);

        LatLngBounds bounds = new LatLngBounds(southwest, northeast);

        // The padding is four times the margin_big dimension, in pixels, on each side of the
        // bounds.
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(DimenResources.margin_big)*4));
    }

    public void zoomToLatLng(LatLng point, float zoom) {
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    /**
     * Shares locationWaitThread with requestLocation, so while either waiting thread is set,
     * neither method starts another.
     */
    private void fetchLastKnownLocation() {
        // retry in a background thread
        if (locationWaitThread == null) {
            locationWaitThread = new MapDelayedUpdateThread(this);
            locationWaitThread.start();
        }

    }

    // Stops

    LocationLoadTask stopsTask;

    /**
     * Skips loading when there is no map or the zoom is below 14. The view bounds come from
     * updateViewBounds, so they reflect the last time it was called.
     */
    public void loadTravelLocationsIfNeeded() {
        // only load stops when we need new data
        if (mapView == null || mapView.getMap() == null || mapView.getMap().getCameraPosition().zoom < MMMAP_STOPSTHRESHOLD)
            return;

        // For example, loaded north 52.10 and view north 52.12 triggers a load. mutationChanged is
        // only cleared when a new task starts.
        if (mutationChanged || viewNorth > loadedNorth ||
                viewWest < loadedWest ||
                viewEast > loadedEast ||
                viewSouth < loadedSouth) {
            // While a task is running the request is dropped, but mutationChanged stays set, so
            // the next call tries again.
            if (stopsTask == null || !stopsTask.isActive()) {
                mutationChanged = false;
                stopsTask = new LocationLoadTask(this);
                // The task takes its arguments in the order south, west, north, east.
                stopsTask.execute(viewSouth, viewWest, viewNorth, viewEast);
                updateProgress();
            }
        }
    }

    /**
     * nearLeft is taken as the southwest corner and farRight as the northeast corner. The center
     * is the midpoint; for example, west 5.0 and east 5.2 give centerLon 5.1.
     */
    protected void updateViewBounds() {
        // Get visible bounds
        VisibleRegion visibleRegion = mapView.getMap().getProjection().getVisibleRegion();

        viewWest = visibleRegion.nearLeft.longitude;
        viewSouth = visibleRegion.nearLeft.latitude;
        viewNorth = visibleRegion.farRight.latitude;
        viewEast = visibleRegion.farRight.longitude;

        centerLon = (((viewEast - viewWest) / 2) + viewWest);
        centerLat = (((viewNorth - viewSouth) / 2) + viewSouth);
    }

    Thread cameraThread;

    /**
     * Each camera change starts a new thread; cameraThread only keeps a reference to the latest
     * one.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // refresh the overlays after the camera has moved
        if (mAutoRefresh) {
            cameraThread = new MapDelayedRedrawThread(this);
            cameraThread.start();
        }
    }

    /**
     * At zoom 14 or more, a group that is only pending gets one DelayedMapRefresh thread, started
     * only while overlayThread is null; otherwise a LoadMapTask runs. Below 14 everything is
     * cleared and the zoom-in hint is shown.
     */
    final void refreshOverlays() {
        if (mapView.getMap().getCameraPosition().zoom >= MMMAP_STOPSTHRESHOLD) {
            if (mutationGroup.isPendingOnly()) {
                if (overlayThread == null) {
                    overlayThread = new DelayedMapRefresh(this);
                    overlayThread.start();
                }
            } else {
                new LoadMapTask(this).execute();
            }
        } else {
            if (mapView != null && mapView.getMap() != null) {
                mapView.getMap().clear();
                // The shown* lists are emptied together with the map, so the next redrawOverlays
                // sees a difference and redraws instead of skipping.
                shownLocations.clear();
                shownRoutePoints.clear();
                shownRouteSegments.clear();
            }
            travelLocations.clear();
            selectedLocations.clear();
            poiLocations.clear();

            // Hosts that change the zoom themselves can set suppressZoomToast to silence this
            // hint.
            if(!suppressZoomToast) {
                Toast.makeText(getActivity(), getActivity().getString(StringResourceIds
                        .mm_map_fragment_zoom_in), Toast.LENGTH_SHORT).show();
            }
            if (zoomHintPending) {
                Toast.makeText(getActivity(), getActivity().getString(StringResourceIds.mm_map_fragment_zoom_in), Toast.LENGTH_SHORT).show();
            }
        }
    }

    Thread overlayThread;

    @Override
    public boolean onMarkerClick(Marker _marker) {
        if (!markerLocations.containsKey(_marker.getId())) {
            showSelectedLocation(null, false);
            throw new RuntimeException("this statement evaluated to false: mMarkerIdToTravelLocation.containsKey(_marker.getId())");
        }

        showSelectedLocation(markerLocations.get(_marker.getId()), false);

        return false; // false here as in "not handled" means the default SelectMarker
        // will still be called on map (when true, the map won't do a default action
        // on that marker)
    }

    @Override
    public void onMapClick(LatLng tapLocation) {
        showSelectedLocation(null, false);
    }

    @Override
    public void onMapLongClick(LatLng tapLocation) {
        if (mGeocodeOnTap) {
            showSelectedLocation(TravelkitConfig.getInstance().fromLatLng(tapLocation), true);

            // find nearest address
            new NearestLocationHandler(this, tapLocation.latitude, tapLocation.longitude, 1000).runSearch(getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder) ? new GoAboutNearbySearch(getActivity(), tapLocation.latitude, tapLocation.longitude, false) : new ReverseGeocodeSearch(getActivity(),tapLocation.latitude,tapLocation.longitude,"Nederland", false));
        } else {
            showSelectedLocation(null, false);
        }
    }

    final void showConnectionError() {
        Toast.makeText(getActivity(), getActivity().getString(StringResourceIds.mm_map_fragment_connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInfoWindowClick(Marker _marker) {
        if (!markerLocations.containsKey(_marker.getId())) {
            showSelectedLocation(null, false);
            throw new RuntimeException("this statement evaluated to false: mMarkerIdToTravelLocation.containsKey(_marker.getId())");
        }

        if (markerListener != null) {
            markerListener.onLocationSelected(markerLocations.get(_marker.getId()));
        }
    }

    Mutation stopsMutation;

    /**
     * Throws when no factory is set, but only builds a mutation while the fragment is added, from
     * the bounds in the last updateViewBounds call.
     */
    protected void requestStops() {
        if (stopsRequester == null)
            throw new NullPointerException("no StopsRequester provided, please use \"setStopsRequester(StopsRequester _stopsRequester)\"");

        // The mutation is created only while the fragment is added. Argument order is west, east,
        // north, south, then centerLat, centerLon.
        if (isAdded()) {
            stopsMutation = stopsRequester.createBoundsMutation(viewWest, viewEast, viewNorth, viewSouth, centerLat, centerLon);
        }
    }

    /**
     * Passes the merged overlays and the coordinates straight on, in the same order they were
     * received.
     */
    final void queryTravelLocations(List<TravelLocation> invalidateOverlays, double latEnd, double lonStart, double latStart, double lonEnd) {
        if (travelLocationsQuerier == null)
            throw new NullPointerException("no TravelLocationsQuerier provided, please use \"queryTravelLocations(List<TravelLocation> _overlays, double _latEnd, double _lonStart, double _latStart, double _lonEnd)\"");


        travelLocationsQuerier.onLocationsLoaded(invalidateOverlays, latEnd, lonStart, latStart, lonEnd);
    }

    /**
     * Merges travel, selected, trip and POI locations in that order, skipping entries already in
     * the list by equals. Because list equals is order-sensitive, a reordered list also counts as
     * a change.
     */
    private synchronized void redrawOverlays() {
        // synchronized so concurrent redraws do not interleave
        if (mapView != null && mapView.getMap() != null) {
            List<TravelLocation> invalidateOverlays = new ArrayList<TravelLocation>();

            invalidateOverlays.addAll(travelLocations);
            for (TravelLocation loc : selectedLocations) {
                if (!invalidateOverlays.contains(loc)) {
                    invalidateOverlays.add(loc);
                }
            }
            for (TravelLocation loc : tripLocations) {
                if (!invalidateOverlays.contains(loc)) {
                    invalidateOverlays.add(loc);
                }
            }
            for (TravelLocation loc : poiLocations) {
                if (!invalidateOverlays.contains(loc)) {
                    invalidateOverlays.add(loc);
                }
            }

            List<LatLng> invalidateRoutePoints = new ArrayList<LatLng>();
            invalidateRoutePoints.addAll(routePoints);

            // Locations, route points and route segments decide whether anything is redrawn.
            if (!shownLocations.equals(invalidateOverlays) || !shownRoutePoints.equals(invalidateRoutePoints) || !shownRouteSegments.equals(routeSegments)) {
                shownLocations.clear();
                shownLocations.addAll(invalidateOverlays);

                // The map is cleared before markerLocations, because the old marker ids no longer
                // match any marker.
                mapView.getMap().clear();

                markerLocations.clear();

                if (shownLocations.size() > 0) {
                    for (TravelLocation overlay : shownLocations) {
                        Marker newMarker = mapView.getMap().addMarker(overlay.toMarkerOptions(getActivity()));

                        // The info window opens only for the selected entry.
                        if (selectedLocations.contains(overlay)) {
                            newMarker.showInfoWindow();
                        }

                        markerLocations.put(newMarker.getId(), overlay);
                    }
                }

                shownRoutePoints.clear();
                shownRoutePoints.addAll(invalidateRoutePoints);

                // n points give n - 1 two-point polylines; for example, 3 points draw 2 lines, and
                // 0 or 1 points draw none.
                for (int i = 0; i < shownRoutePoints.size() - 1; i++) {
                    LatLng start = shownRoutePoints.get(i);
                    LatLng end = shownRoutePoints.get(i + 1);

                    mapView.getMap().addPolyline(new PolylineOptions().add(start, end).width(routeWidth).color(pathColor));
                }

                shownRouteSegments.clear();
                shownRouteSegments.addAll(routeSegments);

                // Each segment is drawn on its own, so segments do not connect to each other.
                for (List<LatLng> points: routeSegments) {
                    for (int i = 0; i < points.size() - 1; i++) {
                        LatLng start = points.get(i);
                        LatLng end = points.get(i + 1);

                        mapView.getMap().addPolyline(new PolylineOptions().add(start, end).width(routeWidth).color(pathColor));
                    }
                }
            }
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    public boolean suppressZoomToast = false;

    /**
     * Keeps at most one selection; null clears it. When moving, a zoom below 14 animates to the
     * point at zoom 14, and otherwise the camera pans and keeps its zoom. The markers are only
     * redrawn later.
     */
    public synchronized void showSelectedLocation(TravelLocation _selectedTravelLocation, boolean _moveToSelectedLocation) {
        selectedLocations.clear();

        if (_selectedTravelLocation != null) {
            selectedLocations.add(_selectedTravelLocation);

            if (_moveToSelectedLocation) {
                LatLng ll = new LatLng(_selectedTravelLocation.getLat(),
                        _selectedTravelLocation.getLon());

                if (mapView.getMap().getCameraPosition().zoom < MMMAP_SELECTEDSTOPZOOM) {
                    mapView.getMap().animateCamera(
                            CameraUpdateFactory.newLatLngZoom(ll, MMMAP_SELECTEDSTOPZOOM));
                } else {
                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLng(ll));
                }
            }

        }
    }

    /**
     * Converts each POI through TravelkitConfig and invalidates only when the result differs from
     * the current POI list.
     */
    public synchronized void setPointsOfInterest(List<POI> _pois) {
        List<TravelLocation> invalidateOverlays = new ArrayList<TravelLocation>();

        for (POI poi : _pois) {
            invalidateOverlays.add(TravelkitConfig.getInstance().fromPoi(poi));
        }

        if (!invalidateOverlays.equals(poiLocations)) {
            poiLocations.clear();
            poiLocations.addAll(invalidateOverlays);

            invalidateView();
        }
    }

    /**
     * Clears the map and the travel, selected and POI lists, and sets whether the map loads travel
     * locations as it moves. Trip locations and routes stay.
     */
    public void resetMap(boolean _automaticRefresh) {
        // Sets the refresh mode before clearing. The shown* lists are left as they were, so a
        // redraw with unchanged data skips drawing.
        mAutoRefresh = _automaticRefresh;

        if (mapView != null && mapView.getMap() != null) {
            mapView.getMap().clear();
        }
        travelLocations.clear();
        selectedLocations.clear();
        poiLocations.clear();
    }

    /**
     * Clears the same lists as resetMap, so any shown selection or POIs are dropped when the mode
     * changes.
     */
    public void setGeocodeOnTap(boolean _geocode) {
        mGeocodeOnTap = _geocode;

        if (mapView != null && mapView.getMap() != null) {
            mapView.getMap().clear();
        }
        travelLocations.clear();
        selectedLocations.clear();
        poiLocations.clear();
    }

    public void setMyLocationEnabled(boolean _enabled) {
        mMyLocationEnabled = _enabled;

        invalidateView();
    }

    public void setLoadingListener(ProgressListener _listener) {
        loadingListener = _listener;
    }

    public void setMarkerListener(OnLocationSelectedListener _listener) {
        markerListener = _listener;
    }

    public void setStopsRequester(BoundsMutationFactory _stopsRequester) {
        stopsRequester = _stopsRequester;
    }

    public void setTravelLocationsQuerier(OnLocationsLoadedListener _listener) {
        travelLocationsQuerier = _listener;
    }

    /**
     * Invalidates first, then fits the camera; the fit only acts on two or more locations.
     */
    public void setTripLocations(List<TravelLocation> _locations) {
        tripLocations.clear();
        tripLocations.addAll(_locations);
        invalidateView();
        fitTripBounds();
    }

    /**
     * Both stops are needed: if either is null, the trip is cleared and nothing is fitted. The
     * arrival is created with the end flag on.
     */
    public void setTripLegStops(TripLegStop _departure, TripLegStop _arrival) {
        tripLocations.clear();

        if (_departure != null && _arrival != null) {
            tripLocations.add(TravelkitConfig.getInstance().fromTripLegStop(_departure, false));
            tripLocations.add(TravelkitConfig.getInstance().fromTripLegStop(_arrival, true));
        }
        invalidateView();
        fitTripBounds();
    }

    /**
     * Sets the end flag on the given arrival object itself. Unlike the other trip setters, this
     * one does not fit the camera.
     */
    public void setTripEndpoints(TravelLocation _departure, TravelLocation _arrival) {
        tripLocations.clear();

        if (_departure != null && _arrival != null) {
            tripLocations.add(_departure);
            _arrival.setEnd(true);

            tripLocations.add(_arrival);
        }
        invalidateView();
    }

    public void setRoutePoints(List<LatLng> points) {
        routePoints.clear();

        routePoints.addAll(points);
        invalidateView();
    }

    public void setRouteSegments(List<List<LatLng>> segments) {
        routeSegments.clear();

        routeSegments.addAll(segments);
        invalidateView();
    }

    /**
     * Only polylines added after this call get the new colour, and polylines are only redrawn when
     * the location or route data changes.
     */
    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
    }

    /**
     * Like the colour, only polylines drawn after this call get the new width.
     */
    public void setRouteWidth(float width) {
        routeWidth = width;
    }

    /**
     * Shows the given locations in place of the loaded travel locations; for a host that turned
     * the automatic refresh off and loads its own.
     */
    public void setLocations(List<TravelLocation> _locations) {
        // Replaces the list wholesale. A later load task or zoom-out clear can overwrite it while
        // auto refresh is on.
        travelLocations.clear();
        travelLocations.addAll(_locations);
        invalidateView();
    }

    /**
     * Does nothing before the map is ready, because mapView is only bound in setupView.
     */
    public void setZoomControlsEnabled(boolean _enabled) {
        if (mMapReady) {
            mapView.getMap().getUiSettings().setZoomControlsEnabled(_enabled);
        }
    }

    /**
     * Whether the trip setters fit the camera to the trip (on by default).
     */
    public void setAutoZoomEnabled(boolean _enabled) {
        mAutoZoom = _enabled;
    }

    public void setMapType(int _mapType) {
        mapView.getMap().setMapType(_mapType);
    }


    /**
     * Creates the mutation loader and keeps it in mutationLoader.
     */
    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case MMMAPFRAGMENT_LOADER_ID:
                mutationLoader = new MapMutationLoader(this, getActivity());

                return mutationLoader;
            default:
                throw new RuntimeException();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult dataset) {
        switch (loader.getId()) {
            case MMMAPFRAGMENT_LOADER_ID:
                // Replaces the group before the version check, so getFirstSucceeded reads the
                // newly delivered state.
                mutationGroup = (MutationGroup) dataset.getData();

                // refresh the map with the new mutation state
                if (mMapReady) {
                    // track version changes of the first succeeded mutation
                    if (mAutoRefresh) {
                        final Mutation current = mutationGroup.getFirstSucceeded();
                        if (current != null) {
                            mutationChanged |= (current.getId() != lastMutationVersion);
                            lastMutationVersion = current.getId();
                        }
                        loadTravelLocationsIfNeeded();
                    }

                    redrawOverlays();

                    // apply the my location setting to the map controls
                    mapView.getMap().getUiSettings().setMyLocationButtonEnabled(mMyLocationEnabled);

                    if (!mutationGroup.isPendingOnly()) {
                        Mutation errorMutation = mutationGroup.getCurrent();
                        if (errorMutation != null && errorMutation.getEndState() == 4 && errorMutation.getErrorType() == 2) {
                            // force a clean reload
                            getLoaderManager().restartLoader(MMMAPFRAGMENT_LOADER_ID, null, this);

                            showConnectionError();
                        }
                    }
                    updateProgress();
                }
                break;
        }
    }

    /**
     * The last delivered mutationGroup is kept as it is.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }
}
