package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker as the info window adapter sees it (shrunk name i); b() is the
 * marker's title. Marker implements it.
 */
public interface i {

    String b();
}
