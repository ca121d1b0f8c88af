package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' map long click listener (shrunk name n).
 */
public interface n {

    void b(LatLng point);
}
