package nl.selvoto.travelkit.ui.activity;

import android.os.SystemClock;

/**
 * Keeps the background work of the screens (the disruption sync of the departure times) from
 * running again on every resume: it runs at most once per interval.
 */
class TravelState {

    static final long BACKGROUND_TASK_INTERVAL = 5 * 60 * 1000L;

    private static long lastBackgroundTask = -1;

    static synchronized boolean shouldRunBackgroundTask() {
        long now = SystemClock.elapsedRealtime();
        if (lastBackgroundTask >= 0 && now - lastBackgroundTask < BACKGROUND_TASK_INTERVAL) {
            return false;
        }
        lastBackgroundTask = now;
        return true;
    }
}
