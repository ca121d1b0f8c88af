/*
 * Holds shared SimpleDateFormat patterns and exposes helpers that turn a Date or epoch
 * milliseconds into an hours-minutes-seconds time of day, or into a sortable file-name stamp of
 * eight date digits, a dash and six time digits, using the default locale and time zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {
    private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("EE dd-MM HH:mm");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EE dd-MM-yyyy HH:mm");
    private static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

    public static String formatFileTimestamp(Date date) {
        return fileNameFormat.format(date);
    }

    public static String formatTimeMillis(long timeMillis) {
        return formatTimeOfDay(new Date(timeMillis));
    }

    public static String formatTimeOfDay(Date date) {
        return timeFormat.format(date);
    }

}
