package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' map click listener (shrunk name m).
 */
public interface m {

    void a(LatLng point);
}
