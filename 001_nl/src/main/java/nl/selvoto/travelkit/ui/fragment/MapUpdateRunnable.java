/*
 * UI-thread step of MapDelayedUpdateThread; all it does is call the fragment's fitTripBounds.
 */
package nl.selvoto.travelkit.ui.fragment;

class MapUpdateRunnable
		implements Runnable {

	final MapDelayedUpdateThread thread;

	MapUpdateRunnable(MapDelayedUpdateThread mapUpdateThread) {
		this.thread = mapUpdateThread;
	}

	@Override
	public void run() {
		this.thread.fragment.fitTripBounds();
	}
}
