package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.i;

/**
 * Stand-in for Google Maps' info window adapter (shrunk name j): a(marker) gives the whole window,
 * b(marker) only its contents.
 */
public interface j {

    View a(i marker);

    View b(i marker);
}
