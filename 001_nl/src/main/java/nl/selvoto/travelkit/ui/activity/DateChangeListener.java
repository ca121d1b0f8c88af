/*
 * Handles a date chosen in the picker without touching the request's time type, so an earlier
 * arrival or departure choice stays. It copies the picker's useNow flag, stores the date and
 * refreshes the UI.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.Calendar;

import me.nortavel.kit.dialog.DateSelectionListener;
import me.nortavel.kit.dialog.DateTimePickerDialogFragment;

class DateChangeListener implements DateSelectionListener {

    final PlannerRequestNewActivity activity;
    final DateTimePickerDialogFragment picker;

    DateChangeListener(PlannerRequestNewActivity activity, DateTimePickerDialogFragment picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onDateSelected(Calendar cal, boolean userSelection) {
        this.activity.showNow = this.picker.useNow;
        this.activity.request.setTravelDate(cal);
        this.activity.updateUi();
    }
}
