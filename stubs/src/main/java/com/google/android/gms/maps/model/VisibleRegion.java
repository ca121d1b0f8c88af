package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' VisibleRegion: farRight is the north-east corner of the visible area
 * and nearLeft its south-west corner (the map is never tilted or turned).
 */
public class VisibleRegion {

    public final LatLng farRight;
    public final LatLng nearLeft;

    public VisibleRegion(LatLng northeast, LatLng southwest) {
        this.farRight = northeast;
        this.nearLeft = southwest;
    }
}
