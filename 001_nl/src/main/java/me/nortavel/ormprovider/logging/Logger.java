/*
 * Static wrappers over android.util.Log at four levels, where log and info both write at info
 * level; each tagged form uses the caller's tag, and each varargs form builds its message with the
 * private join helper.
 */
package me.nortavel.ormprovider.logging;

import android.util.Log;

/**
 * Static logging to logcat; a null message is logged as "null". The forms without a tag log
 * their values joined by spaces under "ormprovider".
 */
public final class Logger {
    private static final String TAG = "ormprovider";

    /**
     * Private so the class is only used through its static methods.
     */
    private Logger() {
    }

    public static void log(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void error(Object... values) {
        Log.e(TAG, join(values));
    }

    private static String join(Object[] values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            // A space goes before a value only once the builder holds text, and a null value
            // appends as "null", so the values ("a", null, 3) give "a null 3".
            text.append(text.length() > 0 ? " " : "").append(value);
        }
        return text.toString();
    }
}
