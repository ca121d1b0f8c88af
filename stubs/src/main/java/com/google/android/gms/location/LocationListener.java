package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' LocationListener (the old client API, which no registry
 * serves): receives the fixes that LocationClient hands on.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
