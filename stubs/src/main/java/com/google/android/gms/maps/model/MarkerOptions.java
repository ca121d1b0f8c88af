package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions. Shrunk names: a(String) sets the title, c() returns the
 * position.
 */
public class MarkerOptions {

    String title;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng c() {
        return position;
    }
}
