/*
 * Click handler bound to one trip alternative; a tap passes that trip to the activity's
 * returnTrip.
 */
package nl.selvoto.travelkit.ui.activity;

import android.view.View;

import nl.selvoto.travelkit.model.Trip;

class TripClickListener implements View.OnClickListener {

        final TripAlternativesActivity activity;
        /**
         * The trip is fixed at construction, so each row needs its own listener.
         */
        final Trip trip;

        TripClickListener(TripAlternativesActivity tripAlternativesActivity, Trip trip) {
            activity = tripAlternativesActivity;
            this.trip = trip;
        }

        @Override
        public void onClick(View view) {
            activity.returnTrip(trip);
        }

    }
