package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer. The stand-in map needs no set-up.
 */
public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
