package me.nortavel.ormprovider.util;

import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * The id stored in a _timeZoneId column, which TimeZone.getTimeZone reads back.
     */
    public static String toId(TimeZone timeZone) {
        return timeZone.getID();
    }
}
