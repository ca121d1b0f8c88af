package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Stand-in for Google Play services' Geofence (the old client API, which no registry serves): a
 * circular region around a point, with its transition types, request id and expiry, known by its
 * request id and built by {@link Builder}.
 */
public interface Geofence {

    String getRequestId();

    /** Circular region, transition types, request id and expiry, then {@link #build()}. */
    final class Builder {

        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private String requestId;
        private long expirationDuration;

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Geofence build() {
            return new CircularGeofence(latitude, longitude, radius, transitionTypes, requestId, expirationDuration);
        }

        /** The geofence that {@link Builder} builds. */
        private static final class CircularGeofence implements Geofence, Serializable {

            final double latitude;
            final double longitude;
            final float radius;
            final int transitionTypes;
            final String requestId;
            final long expirationDuration;

            CircularGeofence(double latitude, double longitude, float radius, int transitionTypes, String requestId,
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
    }
}
