package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' marker click listener (shrunk name o); true means the click was
 * handled.
 */
public interface o {

    boolean b(Marker marker);
}
