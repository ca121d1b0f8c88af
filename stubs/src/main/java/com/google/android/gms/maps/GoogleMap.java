package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map object, which MapView.getMap() returns (Play services maps, which
 * no registry serves). It keeps markers, lines and the camera as state and draws nothing; the
 * visible area follows from the camera and the size of the MapView, at 256 pixels for the whole
 * world at zoom 0.
 */
public class GoogleMap {

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private int markerCount;
    private int mapType = 1;
    private boolean myLocationEnabled;
    LatLng target = new LatLng(0, 0);
    float zoom = 2F;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    /** getInfoWindow(marker) gives the whole window, getInfoContents(marker) only its contents. */
    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {

        void onMapLongClick(LatLng point);
    }

    /** True means the click was handled. */
    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Fitting an area needs the map's size, as on a device: before the MapView is laid out it
     * throws IllegalStateException.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0");
            }
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double lngSpan = Math.max(ne.longitude - sw.longitude, 1e-6);
            double latSpan = Math.max((ne.latitude - sw.latitude) / Math.cos(Math.toRadians(target.latitude)), 1e-6);
            double pixelsPerDegree = Math.min(width / lngSpan, height / latSpan);
            zoom = (float) Math.min(21, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        } else {
            target = update.target;
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
        }
        // as on a device, the camera listener hears of the move after the call has returned
        view.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(getCameraPosition());
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(zoom);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    VisibleRegion visibleRegion() {
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        double halfLng = view.getWidth() / 2.0 / pixelsPerDegree;
        double halfLat = view.getHeight() / 2.0 / pixelsPerDegree * Math.cos(Math.toRadians(target.latitude));
        return new VisibleRegion(new LatLng(target.latitude + halfLat, target.longitude + halfLng),
                new LatLng(target.latitude - halfLat, target.longitude - halfLng));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, as a user sees them. */
    public List<Marker> markers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * A user's tap on a marker and then on its info window: the listeners hear of both, as on a
     * device (a marker click that is not handled shows the info window).
     */
    public void tapInfoWindow(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * The device's location while the my-location layer is on: the newest last known location of
     * Android's LocationManager, or null.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
