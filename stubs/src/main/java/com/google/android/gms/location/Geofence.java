package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence (the old client API, which no registry serves): a
 * region around a point, known by its request id.
 */
public interface Geofence {

    String getRequestId();
}
