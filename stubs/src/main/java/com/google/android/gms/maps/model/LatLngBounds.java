package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds: the south-west and north-east corners of an area.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
