package me.nortavel.ormprovider.parsing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts a Calendar to and from the text stored in the database: its moment in UTC as
 * yyyy-MM-ddTHH:mm:ss:SSS (a colon before the milliseconds). The zone of the Calendar is kept
 * apart, in the column's _timeZoneId companion.
 */
public class CalendarParser {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static SimpleDateFormat createFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS", Locale.US);
		format.setTimeZone(UTC);
		return format;
	}

	public static String format(Calendar calendar) {
		return createFormat().format(calendar.getTime());
	}

	/**
	 * Null text gives null. A null zone id gives a Calendar in UTC.
	 */
	public static Calendar parse(String text, String timeZoneId) {
		if (text == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance(timeZoneId == null ? UTC : TimeZone.getTimeZone(timeZoneId));
		try {
			calendar.setTime(createFormat().parse(text));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a stored date: " + text, e);
		}
		return calendar;
	}
}
