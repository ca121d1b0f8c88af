package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (shrunk to e; not served). It sends nothing: what
 * the app reports goes to Android's log. Shrunk names: a(Context) starts it, a() is the instance,
 * a(String, String) sets a key, c(String) logs a line, a(Throwable) logs an exception, d() sends
 * the report.
 */
public class e {

    private static final String TAG = "Crashlytics";
    private static final e INSTANCE = new e();

    public static void a(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static e a() {
        return INSTANCE;
    }

    public static void a(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void c(String message) {
        Log.i(TAG, message);
    }

    public static void a(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }

    public void d() {
        Log.i(TAG, "report");
    }
}
