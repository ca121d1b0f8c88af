package nl.selvoto.travelkit.ui.fragment;

/**
 * Only sets mapReady. Nothing in this runnable clears it.
 */
class MapReadyRunnable
		implements Runnable {

	final MMMapFragment fragment;

	MapReadyRunnable(MMMapFragment mMMapFragment) {
		this.fragment = mMMapFragment;
	}

	@Override
	public void run() {
		this.fragment.mapReady = true;
	}
}
