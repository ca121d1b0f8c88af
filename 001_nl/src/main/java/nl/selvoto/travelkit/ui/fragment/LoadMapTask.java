/*
 * Runs the fragment's requestStops() on the AsyncTask background thread and returns nothing, so no
 * result reaches the UI thread.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.AsyncTask;

class LoadMapTask extends AsyncTask<Void, Void, Void> {

    final MMMapFragment fragment;

    LoadMapTask(MMMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.requestStops();
        return null;
    }
}
