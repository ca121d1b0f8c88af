package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings. The stand-in map draws no controls, so it only keeps the
 * choices.
 */
public class UiSettings {

    boolean compass = true, myLocationButton, zoomControls = true, zoomGestures = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
