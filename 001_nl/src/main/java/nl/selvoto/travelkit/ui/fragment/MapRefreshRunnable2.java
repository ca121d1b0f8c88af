package nl.selvoto.travelkit.ui.fragment;

class MapRefreshRunnable2 implements Runnable {

    final DelayedMapRefresh refreshThread;

    MapRefreshRunnable2(DelayedMapRefresh t) {
        refreshThread = t;
    }

    @Override
    public void run() {
        // Cleared first, so overlayThread is already null while refreshOverlays runs.
        refreshThread.fragment.overlayThread = null;
        refreshThread.fragment.refreshOverlays();
    }
}
