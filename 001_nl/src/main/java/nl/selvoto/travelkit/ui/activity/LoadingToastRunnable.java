/*
 * Waits one second on the thread that runs it, then shows a long loading toast if the location
 * still has lat and lon 0 and the activity still has a location pending.
 */
package nl.selvoto.travelkit.ui.activity;

import android.widget.Toast;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;

class LoadingToastRunnable implements Runnable {

    final LocationChooseActivity activity;
    final TravelLocation location;

    LoadingToastRunnable(LocationChooseActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (location.getLat() == 0 && location.getLon() == 0 && activity.locationPending) {
            // The toast is kept on the activity so LocationSelectTask can cancel it when the
            // detail fetch fails.
            activity.loadingToast = Toast.makeText(activity.getApplicationContext(), StringResourceIds.loading_location_data, Toast.LENGTH_LONG);
            activity.loadingToast.show();
        }
    }
}
