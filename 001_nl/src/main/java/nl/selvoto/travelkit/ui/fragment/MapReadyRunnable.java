package nl.selvoto.travelkit.ui.fragment;

/**
 * Only sets mMapReady. Nothing in this runnable clears it.
 */
class MapReadyRunnable
		implements Runnable {

	final MMMapFragment fragment;

	MapReadyRunnable(MMMapFragment mMMapFragment) {
		this.fragment = mMMapFragment;
	}

	@Override
	public void run() {
		this.fragment.mMapReady = true;
	}
}
