/*
 * Drives Google Play activity recognition: start asks for updates about every two minutes,
 * delivered to ActivityRecognitionIntentService through a PendingIntent, and stop removes them.
 * Because the recognition client must connect first, start may only record a pendingStart request,
 * which ConnectionListener.onConnected then carries out. The same listener reconnects after a drop
 * while running is set, and clears the state when connecting fails. The running, connected,
 * pendingStart and activityClient fields are shared between the public calls and these callbacks,
 * and are changed only while holding the sensor's monitor. reportActivity turns a modality and
 * confidence into an ActivityEvent for the listeners.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;

import java.io.PrintStream;
import java.util.Random;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import unnamed.Broadcaster;
import unnamed.DebugLog;

public class ActivitySensor extends Broadcaster {

    public ActivitySensor(Context context, PrintStream log) {
        super(context, log);
        // Construction fails with a RuntimeException unless Play services reports SUCCESS, so
        // callers can check isPlayServicesAvailable first.
        if (!isPlayServicesAvailable(context))
            throw new RuntimeException("Google Play not available");

        DebugLog.info("ActivitySensor", "Starting activity recognizer");
        /*
         * TODO: Aggregate activity recognition data over larger time frames
         */
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
        // A random request code keeps this PendingIntent distinct from ones with other codes for
        // the same intent, which FLAG_UPDATE_CURRENT would otherwise reuse and update.
        pendingIntent = PendingIntent.getService(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Set when updates are wanted but not yet requested because the client was not connected.
     */
    private boolean pendingStart = false;
    /**
     * Set by onConnected and cleared by onDisconnected.
     */
    private boolean connected = false;
    /**
     * True while updates are wanted, whether already requested or still pending; start and stop
     * act only when this changes.
     */
    private boolean running = false;

    private PendingIntent pendingIntent;

    private ActivityRecognitionClient activityClient;
    /**
     * One listener object serves as both the connection callbacks and the failure listener for
     * every client this sensor creates.
     */
    private ConnectionListener connectionCallbacks = new ConnectionListener();

    @Override
    public void start(Object... params) {
        DebugLog.debug("ActivitySensor", "Starting...");
        synchronized (this) {
            // start only if we are not running yet; defer the request until connected
            if (!running) {
                // Already connected, so the request goes out at once; 120000 ms asks for updates
                // about every two minutes.
                if (connected && activityClient != null) {
                    activityClient.requestActivityUpdates(120000L, pendingIntent);
                } else {
                    pendingStart = true;
                    // A client that is already connecting is left alone; its onConnected will see
                    // pendingStart.
                    if (activityClient == null) {
                        activityClient = new ActivityRecognitionClient(context, connectionCallbacks, connectionCallbacks);
                        activityClient.connect();
                    }
                }
                running = true;
            }
        }
        DebugLog.info("ActivitySensor", "ActivitySensor started");
    }

    @Override
    public void stop() {
        DebugLog.debug("ActivitySensor", "Stopping...");
        synchronized (this) {
            // only remove updates if running
            if (running) {
                // If not connected, nothing was requested yet, so clearing pendingStart is enough;
                // the connecting client is kept.
                if (connected && activityClient != null) {
                    activityClient.removeActivityUpdates(pendingIntent);
                } else {
                    pendingStart = false;
                }
                running = false;
            }
        }
        DebugLog.info("ActivitySensor", "ActivitySensor stopped");
    }

    /**
     * Any result other than SUCCESS counts as unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean available = true;
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            available = false;
        }
        return available;
    }

    private class ConnectionListener implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {
        // handle connection state changes
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // TODO: scheduled a retry
            DebugLog.error("ActivitySensor", "Google Play connection failed!");
            synchronized (ActivitySensor.this) {
                // Drop the unconnected client so a later start creates a new one.
                activityClient = null;
                pendingStart = false;
                running = false;
            }
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            DebugLog.info("ActivitySensor", "Google Play connection connected!");

            synchronized (ActivitySensor.this) {
                connected = true;
                // Issues the request deferred by start, but only if pendingStart is still set,
                // so a stop before connecting cancels it.
                if (pendingStart && activityClient != null) {
                    activityClient.requestActivityUpdates(120000L, pendingIntent);

                    DebugLog.info("ActivitySensor", "requestActivityUpdates done");
                    pendingStart = false;
                }
            }
            DebugLog.info("ActivitySensor", "Google Play connection connected done!");
        }

        @Override
        public void onDisconnected() {
            DebugLog.info("ActivitySensor", "Google Play connection disconnected!");

            synchronized (ActivitySensor.this) {
                // The old client is dropped in every case; a new one is created only while
                // running.
                connected = false;
                activityClient = null;
                // Records that updates were wanted when the link dropped and reconnects.
                if (running) {
                    pendingStart = true;
                    activityClient = new ActivityRecognitionClient(context, connectionCallbacks, connectionCallbacks);
                    activityClient.connect();
                }
            }
            DebugLog.info("ActivitySensor", "Google Play connection disconnected done!");
        }
    }

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    public void reportActivity(ModalityType modality, int confidence) {
        notifyListeners(System.currentTimeMillis(), new ActivityEvent(modality, confidence));
    }

    /**
     * Fixed pair of modality and confidence passed to listeners; its constructor is
     * package-private, so only code in this package creates events.
     */
    public static class ActivityEvent {

        ActivityEvent(ModalityType modality, int confidence) {
            this.modality = modality;
            this.confidence = confidence;
        }

        private ModalityType modality;
        private int confidence;

        public ModalityType getModality() {
            return modality;
        }

        public int getConfidence() {
            return confidence;
        }

    }
}
