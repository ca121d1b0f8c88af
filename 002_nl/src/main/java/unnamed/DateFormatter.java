/*
 * Static helpers that turn dates into text with fixed patterns, using the default locale and time
 * zone. Each formatter is created once when the class loads and reused on every call.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EE dd-MM-yyyy HH:mm");
	private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
	private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("EE dd-MM HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * Uses only digits and one dash, ordered year-first, so strings built from later times sort
	 * after earlier ones and fit in file names.
	 */
	private static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
	
	public static String formatFileTimestamp(Date date) {
		return fileTimestampFormat.format(date);
	}
	
	/**
	 * Wraps epoch milliseconds in a Date, then formats it as HH:mm:ss.
	 */
	public static String formatTimeMillis(long time) {
		return formatTime(new Date(time));
	}
	
	public static String formatTime(Date date) {
		return timeFormat.format(date);
	}
}
