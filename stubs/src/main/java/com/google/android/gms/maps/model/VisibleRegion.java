package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' VisibleRegion, under the shrunk field names the app reads: b is the
 * north-east corner of the visible area and c its south-west corner.
 */
public class VisibleRegion {

    public final LatLng b;
    public final LatLng c;

    public VisibleRegion(LatLng northeast, LatLng southwest) {
        this.b = northeast;
        this.c = southwest;
    }
}
