/*
 * UI-thread step of the delayed redraw: it recomputes the view bounds first, then refreshes the
 * overlays and finally invalidates the view.
 */
package nl.selvoto.travelkit.ui.fragment;

class MapRedrawRunnable
		implements Runnable {

	final MapDelayedRedrawThread thread;

	MapRedrawRunnable(MapDelayedRedrawThread mapRedrawThread) {
		this.thread = mapRedrawThread;
	}

	@Override
	public void run() {
		this.thread.fragment.updateViewBounds();
		this.thread.fragment.refreshOverlays();
		this.thread.fragment.invalidateView();
	}
}
