package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition. The app reads the zoom level as zoom and under its
 * shrunk name b.
 */
public class CameraPosition {

    public final float zoom;
    public final float b;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
        this.b = zoom;
    }
}
