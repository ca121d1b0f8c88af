package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' camera change listener (shrunk name k).
 */
public interface k {

    void a(CameraPosition position);
}
