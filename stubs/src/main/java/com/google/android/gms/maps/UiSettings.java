package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings, under its shrunk names: a(boolean) the compass,
 * b(boolean) the my-location button, c(boolean) and d(boolean) the zoom controls and gestures. The
 * stand-in map draws no controls, so it only keeps the choices.
 */
public class UiSettings {

    boolean compass = true, myLocationButton, zoomControls = true, zoomGestures = true;

    public void a(boolean enabled) {
        compass = enabled;
    }

    public void b(boolean enabled) {
        myLocationButton = enabled;
    }

    public void c(boolean enabled) {
        zoomControls = enabled;
    }

    public void d(boolean enabled) {
        zoomGestures = enabled;
    }
}
