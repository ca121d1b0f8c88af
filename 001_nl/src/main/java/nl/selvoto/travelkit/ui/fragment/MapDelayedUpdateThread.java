/*
 * Same 500 ms wait as the refresh thread, but the UI-thread step is MapUpdateRunnable.
 * locationWaitThread is cleared even when the fragment is inactive.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.SystemClock;

class MapDelayedUpdateThread
		extends Thread {

	final MMMapFragment fragment;

	MapDelayedUpdateThread(MMMapFragment mMMapFragment) {
		this.fragment = mMMapFragment;
	}

	@Override
	public void run() {
		SystemClock.sleep(500L);
		this.fragment.locationWaitThread = null;

		if (this.fragment.active)
			this.fragment.getActivity().runOnUiThread(new MapUpdateRunnable(this));
	}
}
