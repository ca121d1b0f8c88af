/*
 * Labels a date as today, yesterday, tomorrow or its weekday, followed by day and month. Also
 * opens the system calendar editor prefilled with a trip's times and addresses, and shows a toast
 * if starting the editor fails.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.ArrayResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

public class TripCalendar {

	public static String formatRelativeDate(Context context, Calendar cal, Calendar today) {
        // Every branch ends with this suffix; for example, 5 March gives " - 05/03".
        String dateStr = " - "+new SimpleDateFormat("dd/MM").format(cal.getTime());

		// A match needs the same day-of-year and the same year, so the same date in another year
		// is not counted as today.
		if (today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			return context.getString(StringResourceIds.today) + dateStr;
		} else {
	    	// Yesterday and tomorrow are measured from the current clock, not from the today
	    	// argument.
	    	Calendar yesterday = Calendar.getInstance(Locale.FRENCH);
	    	yesterday.add(Calendar.DAY_OF_MONTH, -1);
	    	
	    	if (yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) && yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
	    		return context.getString(StringResourceIds.yesterday) + dateStr;
	    	} else {
		    	Calendar tomorrow = Calendar.getInstance(Locale.FRENCH);
		    	tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		    	
		    	if (tomorrow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) && tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
		    		return context.getString(StringResourceIds.tomorrow) + dateStr;
		    	} else {
		    		
		    		// DAY_OF_WEEK runs from 1 to 7, so subtracting one gives a zero-based index;
		    		// Wednesday (4) reads index 3.
		    		return context.getResources().getStringArray(ArrayResIds.daysOfWeek)[cal.get(Calendar.DAY_OF_WEEK)-1] + dateStr;
		    	}
	    	}
		}
	}
	
	public static void addToCalendar(ModelActivity activity, Trip trip, PlannerRequest plannerRequest) {

		Intent intent=new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		
		// Only the text before the first comma of the destination goes in the title, so "Main
		// Street 1, Springfield" gives "Main Street 1". Without a planner request the title suffix
		// is empty.
		String[] locationParts = plannerRequest != null ? plannerRequest.getToAddress().split(",") : new String[0];
		String destinationStop = locationParts.length > 0 ? locationParts[0] : "";
		
		// Fill the event title
		intent.putExtra("title",activity.getString(StringResourceIds.calendar_title) + " " + destinationStop);
		
		// Set the time details
		intent.putExtra("beginTime", trip.getDepartureTime().getTimeInMillis());
		intent.putExtra("endTime", trip.getArrivalTime().getTimeInMillis() );

        // Fill the description details
        if ( plannerRequest != null ) {

            String eventDescription = activity.getString(StringResourceIds.calendar_description_from) + " " + plannerRequest.getFromAddress() + " "  + activity.getString(StringResourceIds.calendar_description_to) + " " + plannerRequest.getToAddress() + ".";

            intent.putExtra("description", eventDescription);

        }

        // Starting the editor can throw, for example when no app handles the edit intent, and the
        // user then sees a toast instead of a crash.
        try {

            activity.startActivity(intent);

        } catch (Exception e) {
		
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringResourceIds.error_failed_to_save_to_calendar), Toast.LENGTH_LONG).show();
		
		}
	}
}
