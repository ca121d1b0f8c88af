package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition. The app reads the zoom level.
 */
public class CameraPosition {

    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
