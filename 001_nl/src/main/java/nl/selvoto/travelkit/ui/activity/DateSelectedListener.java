/*
 * Receives the result of the date-time picker opened by TripPlannerFragment: it copies the
 * picker's now flag and the chosen time into the fragment, then redraws it.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.Calendar;

import me.nortavel.kit.dialog.DateSelectionListener;
import me.nortavel.kit.dialog.DateTimePickerDialogFragment;

class DateSelectedListener implements DateSelectionListener {
    final TripPlannerFragment fragment;
    final DateTimePickerDialogFragment dialogFragment;

    DateSelectedListener(TripPlannerFragment tripPlannerFragment, DateTimePickerDialogFragment dialogFragment) {
        this.fragment = tripPlannerFragment;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onDateSelected(Calendar time, boolean set) {
        // planTrip reads departureNow to choose between the current time and this chosen date.
        fragment.departureNow = dialogFragment.useNow;
        fragment.request.setTravelDate(time);
        fragment.updateView();
    }
}
