package me.nortavel.ormprovider.loader.callback;

import java.util.ArrayList;

/**
 * Receives the rows a query parsed.
 */
public interface ResultCallback {
    void onResult(ArrayList rows);
}
