/*
 * UI-thread step of a delayed map refresh: it drops the fragment's overlayThread reference and
 * then redraws the overlays.
 */
package nl.selvoto.travelkit.ui.fragment;

class OverlayRefreshRunnable implements Runnable {

    final DelayedMapRefresh refreshThread;

    OverlayRefreshRunnable(DelayedMapRefresh t) {
        refreshThread = t;
    }

    @Override
    public void run() {
        refreshThread.fragment.overlayThread = null;
        refreshThread.fragment.refreshOverlays();
    }
}
