package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' info window click listener (shrunk name l).
 */
public interface l {

    void a(Marker marker);
}
