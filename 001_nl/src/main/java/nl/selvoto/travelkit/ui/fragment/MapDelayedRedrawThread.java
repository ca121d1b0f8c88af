/*
 * Thread that waits 500 ms off the UI thread and then hands the redraw to MapRedrawRunnable on the
 * UI thread. It is compared with cameraThread by identity.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.SystemClock;

class MapDelayedRedrawThread
		extends Thread
{
	final MMMapFragment fragment;

	MapDelayedRedrawThread(MMMapFragment mMMapFragment) {
		this.fragment = mMMapFragment;
	}

	@Override
	public void run() {
		SystemClock.sleep(500L);
		// only the most recently scheduled redraw goes through
		if (this.fragment.cameraThread == this)
			this.fragment.getActivity().runOnUiThread(new MapRedrawRunnable(this));
	}
}
