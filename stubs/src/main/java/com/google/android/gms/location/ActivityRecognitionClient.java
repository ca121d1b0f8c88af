package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' ActivityRecognitionClient (the old client API, which no
 * registry serves). No activity recognizer runs on this host: the client connects, and results
 * reach the app as intents that carry an ActivityRecognitionResult.
 */
public class ActivityRecognitionClient implements GooglePlayServicesClient {

    private final ConnectionCallbacks connectionCallbacks;

    public ActivityRecognitionClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        // no recognizer on this host sends results to the intent
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        // nothing was requested from a recognizer
    }
}
