package me.nortavel.kit.dialog;

import java.util.Calendar;

/**
 * defaultValue is true when the dialog closed without a button press, so calendar is the one
 * originally passed in.
 */
public interface DateSelectionListener {

	/**
	 * Callback for when a date has been selected.
	 *
	 * @param calendar date selected.
	 */
	public void onDateSelected(Calendar calendar, boolean defaultValue);

}
