package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker, a marker the map holds.
 */
public class Marker {

    private final String id;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.title = options.title;
        this.icon = options.icon;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only sets a flag; Google Maps also closes other info windows.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
