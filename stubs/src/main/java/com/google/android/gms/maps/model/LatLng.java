package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (Play services maps, which no registry serves). The app reads
 * the coordinates under their own names and under the shrunk names a (latitude) and b (longitude).
 */
public class LatLng {

    public final double latitude;
    public final double longitude;
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.a = latitude;
        this.b = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
