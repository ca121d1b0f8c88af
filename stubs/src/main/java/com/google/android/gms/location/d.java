package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Stand-in for Google Play services' geofence under its renamed name (built by {@link e}): a
 * circular region around a point, with its transition types, request id and expiry.
 */
public class d implements Geofence, Serializable {

    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final String requestId;
    final long expirationDuration;

    d(double latitude, double longitude, float radius, int transitionTypes, String requestId,
            long expirationDuration) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.requestId = requestId;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
