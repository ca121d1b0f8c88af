package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (not served). It sends nothing: what the app reports
 * goes to Android's log. start(Context) starts it, getInstance() is the instance, setString(String,
 * String) sets a key, log(String) logs a line, logException(Throwable) logs an exception, d() (its
 * shrunk name; its use does not show the real one) sends the report.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }

    public void d() {
        Log.i(TAG, "report");
    }
}
