package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' geofence builder under its renamed name: circular region,
 * transition types, request id and expiry, then {@link #a()} builds the {@link d}.
 */
public class e {

    private double latitude;
    private double longitude;
    private float radius;
    private int transitionTypes;
    private String requestId;
    private long expirationDuration;

    public e a(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        return this;
    }

    public e a(int transitionTypes) {
        this.transitionTypes = transitionTypes;
        return this;
    }

    public e a(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public e a(long expirationDuration) {
        this.expirationDuration = expirationDuration;
        return this;
    }

    public d a() {
        return new d(latitude, longitude, radius, transitionTypes, requestId, expirationDuration);
    }
}
