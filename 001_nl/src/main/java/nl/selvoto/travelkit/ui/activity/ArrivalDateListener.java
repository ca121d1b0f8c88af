/*
 * Handles a date chosen in the picker for an arrival trip. It copies the picker's useNow flag to
 * the activity, sets the request's time type to arrival and stores the date, then refreshes the UI
 * so the new values show.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.Calendar;

import me.nortavel.kit.dialog.DateSelectionListener;
import me.nortavel.kit.dialog.DateTimePickerDialogFragment;

class ArrivalDateListener implements DateSelectionListener {

    final PlannerRequestNewActivity activity;
    final DateTimePickerDialogFragment picker;

    ArrivalDateListener(PlannerRequestNewActivity activity, DateTimePickerDialogFragment picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onDateSelected(Calendar cal, boolean fromSpinner) {
        this.activity.showNow = this.picker.useNow;
        this.activity.request.setTimeType("arrival");
        this.activity.request.setTravelDate(cal);
        this.activity.updateUi();
    }
}
