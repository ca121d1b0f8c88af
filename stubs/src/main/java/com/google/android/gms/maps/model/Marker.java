package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker, a marker the map holds. Shrunk names: a() is the id, b() the
 * title, c() shows the info window, a(LatLng) moves the marker; getPosition() is where it stands.
 */
public class Marker {

    private final String id;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.title = options.title;
        this.icon = options.icon;
        this.position = options.position;
    }

    public String a() {
        return id;
    }

    public String b() {
        return title;
    }

    public void c() {
        infoWindowShown = true;
    }

    public void a(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
