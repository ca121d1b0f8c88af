/*
 * UI-thread step of MapDelayedRefreshThread; all it does is call the fragment's
 * centerOnMyLocation.
 */
package nl.selvoto.travelkit.ui.fragment;

class MapRefreshRunnable
		implements Runnable {

	final MapDelayedRefreshThread thread;

	MapRefreshRunnable(MapDelayedRefreshThread mapRefreshThread) {
		this.thread = mapRefreshThread;
	}

	@Override
	public void run() {
		this.thread.fragment.centerOnMyLocation();
	}
}
