/*
 * Waits 500 ms, clears the fragment's locationWaitThread and, if the fragment is active, runs
 * MapRefreshRunnable on the UI thread.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.SystemClock;

class MapDelayedRefreshThread
		extends Thread {

	final MMMapFragment fragment;

	MapDelayedRefreshThread(MMMapFragment mMMapFragment) {
		this.fragment = mMMapFragment;
	}

	@Override
	public void run() {
		SystemClock.sleep(500L);
		this.fragment.locationWaitThread = null;

		if (this.fragment.active)
			this.fragment.getActivity().runOnUiThread(new MapRefreshRunnable(this));
	}
}
