package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Maps' PolylineOptions. Shrunk names: a(LatLng...) adds points, a(float)
 * sets the width, a(int) the colour.
 */
public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10F;
    private int color = 0xff000000;

    public PolylineOptions a(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }
}
