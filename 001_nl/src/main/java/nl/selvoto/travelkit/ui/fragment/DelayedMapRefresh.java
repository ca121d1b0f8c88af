/*
 * Background thread that waits 300 ms and, if the fragment is still active, hands an overlay
 * refresh to the fragment activity's UI thread.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.SystemClock;

class DelayedMapRefresh extends Thread {

    final MMMapFragment fragment;

    DelayedMapRefresh(MMMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SystemClock.sleep(300);
        if (fragment.active) {
            fragment.getActivity().runOnUiThread(new OverlayRefreshRunnable(this));
        }
    }

}
