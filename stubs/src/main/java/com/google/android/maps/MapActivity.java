package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps add-on's MapActivity, which no package registry serves: a plain
 * Activity, so that RoboGuice's RoboMapActivity (and the kit's SherlockRoboMapActivity on it) can be built
 * and started. It shows no map.
 */
public abstract class MapActivity extends Activity {

    /**
     * Whether the activity shows route information; the add-on asks each map activity.
     */
    protected abstract boolean isRouteDisplayed();
}
