package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.planner.TravelIntents;

/**
 * Runs when the tapped trip block has expanded: opens that trip. The position counts the list's
 * header, so the trip is the one before it in the adapter.
 */
class TripStartRunnable implements Runnable {

    final TripChooseActivity activity;
    final int position;

    TripStartRunnable(TripChooseActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.startActivity(TravelIntents.tripIntent(activity, activity.tripAdapter.getTrip(position - 1)));
    }
}
