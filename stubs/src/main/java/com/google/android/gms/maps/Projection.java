package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection.
 */
public class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * Computed from the camera and view size here, unlike Google Maps, which reports the rendered
     * area.
     */
    public VisibleRegion getVisibleRegion() {
        return map.visibleRegion();
    }
}
