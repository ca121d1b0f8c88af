package me.nortavel.kit.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import me.nortavel.kit.IdRes;
import me.nortavel.kit.LayoutRes;

import net.simonvt.widget.DateTimePicker;

/**
 * Date and time picker dialog. Every dismissal by the user, with or without a button, reports to
 * the listener through onDismiss; the dismissal that destroying the view makes does not.
 */
public class DateTimePickerDialogFragment extends DialogFragment implements View.OnClickListener {
	
	private Calendar calendar;

	private DateTimePicker dateTimePicker;

	private String title;

	private DateSelectionListener listener;
	
	/**
	 * Null means the limit is not passed to the picker.
	 */
	private Integer daysInFuture;
	
	private Integer daysInPast;
	
	private Button positiveButton;
	
	private Button neutralButton;
	
	private boolean customLayout;
	
	private int layout, theme, style;
	
	/**
	 * Stays true if the dialog is dismissed without pressing a button
	 */
	boolean notCancelled = true;
	
	/**
	 * Set to true if "now" button pressed
	 */
	public boolean useNow = false;

	/**
	 * Uses LayoutRes.datetime and the default dialog style.
	 */
	public DateTimePickerDialogFragment()
	{
		this.customLayout = false;
	}
	
	/**
	 * The layout must contain IdRes.dtpDate and android.R.id.button1. android.R.id.button2 and
	 * android.R.id.title are optional.
	 */
	public DateTimePickerDialogFragment(int style, int theme, int layout)
	{
		this.customLayout = true;
		this.style = style;
		this.theme = theme;
		this.layout = layout;
	}
	/**
	 * Sets calendar, listener and title, which onCreateView and onDismiss need. The tag comes from
	 * the title: "Start Date" becomes "start_date".
	 */
	public void showPicker(FragmentManager fm, String title, Calendar calendar, DateSelectionListener listener) {

		this.calendar = calendar;
		this.listener = listener;
		this.title = title;		
		super.show(fm, title.replace(" ", "_").toLowerCase());
	}
	
	protected void deliverResult() {
		// The listener receives the original calendar when no button was pressed.
		this.listener.onDateSelected(calendar, notCancelled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must happen before the dialog is created, hence onCreate.
		if (customLayout)
			setStyle(style, theme);
		// Rebuilt by the system, as after a rotation: only showPicker's caller can give a listener,
		// so the picker closes rather than show a choice that nobody receives.
		if (listener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A picker that onCreate closes gets no view: it has no calendar to show.
		if (listener == null)
			return null;
		View view;
		if (customLayout)
			view = inflater.inflate(layout, container, false);
		else
			view = inflater.inflate(LayoutRes.datetime, container, false);

		this.dateTimePicker = ((DateTimePicker) view.findViewById(IdRes.dtpDate));
		// Limits take effect only if set before the view is created.
		if (daysInFuture != null)
			dateTimePicker.setDaysInFuture(daysInFuture);
		if (daysInPast != null)
			dateTimePicker.setDaysInPast(daysInPast);
		dateTimePicker.setValue(calendar);
		positiveButton = (Button) view.findViewById(android.R.id.button1);
		positiveButton.setOnClickListener(this);
		neutralButton = (Button) view.findViewById(android.R.id.button2);
		if (neutralButton != null)
			neutralButton.setOnClickListener(this);
		getDialog().setTitle(title);
		TextView dialogTitle = (TextView) view.findViewById(android.R.id.title);
		if (dialogTitle != null) dialogTitle.setText(title);
		// Reset on every view creation, so they only reflect the buttons of this showing.
		notCancelled = true;
		useNow = false;
		return view;
	}
	@Override
	public void onDismiss (DialogInterface dialog)
	{
		// Runs for every dismissal, including back press and outside touch. One that arrives after
		// the fragment left its activity came from DialogFragment.onDestroyView, as on a rotation,
		// not from the user: it reports nothing.
		if (isAdded())
			this.deliverResult();
		super.onDismiss(dialog);
	}
	public void onClick(View v) {
		if (v == positiveButton)
		{
			// False marks a value chosen by a button.
			this.notCancelled = false;
			calendar = dateTimePicker.getValue();
            dismiss();
		}
		else if (v == neutralButton)
		{
			this.notCancelled = false;
			// The neutral button reports the current time instead of the picker value.
			calendar = Calendar.getInstance();
			useNow = true;
            dismiss();
		}
	}
	/**
	 * Call before the dialog's view is created.
	 */
	public void setDaysInPast(int past) {
		daysInPast = past;
	}
	public void setDaysInFuture(int future) {
		daysInFuture = future;
	}
	

}
