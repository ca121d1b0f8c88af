/*
 * Sends the full text of a stop screen's search field to its searchStops after each edit; the
 * other two callbacks do nothing.
 */
package nl.selvoto.travelkit.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches stops as the user types in the stop screen's search field.
 */
class SearchTextWatcher implements TextWatcher {

    final StopChooseBaseActivity activity;

    SearchTextWatcher(StopChooseBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Clearing the field sends an empty string here too.
        activity.searchStops(text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
