/*
 * Routes location requests to Android's LocationManager and only records geofences.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationClient (the old client API, which no registry
 * serves). It hands requests on to Android's LocationManager: high accuracy to the GPS provider,
 * any other priority to the network provider. Connecting tells the callbacks on the main thread.
 * A geofence transition reaches the app as an intent whose extras carry the transition type and
 * the request ids of the triggering geofences. The fences added are kept (getGeofences), each with
 * the intent that its transition goes to; nothing monitors them on this host.
 */
public class LocationClient implements GooglePlayServicesClient {

    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private final LocationManager locationManager;
    private final ConnectionCallbacks connectionCallbacks;
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    /**
     * The failure listener is ignored and never called, unlike Play services, which reports a
     * failed connection to it.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        // Connecting never fails here; the callback always fires on the next main-looper pass with
        // a null hint.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                forwarder, Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    public void disconnect() {
        synchronized (this) {
            for (android.location.LocationListener forwarder : forwarders.values()) {
                locationManager.removeUpdates(forwarder);
            }
            forwarders.clear();
        }
    }

    /** The fences added on this device, by request id, with the intent each transition is sent to. */
    private static final Map<String, PendingIntent> FENCES = new java.util.LinkedHashMap<>();

    public static synchronized Map<String, PendingIntent> getGeofences() {
        return new java.util.LinkedHashMap<>(FENCES);
    }

    public void addGeofences(List<? extends Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        synchronized (LocationClient.class) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = geofences.get(i).getRequestId();
                FENCES.put(ids[i], pendingIntent);
            }
        }
        listener.onAddGeofencesResult(0, ids);
    }

    public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
        synchronized (LocationClient.class) {
            FENCES.keySet().removeAll(geofenceRequestIds);
        }
        listener.onRemoveGeofencesByRequestIdsResult(0, geofenceRequestIds.toArray(new String[0]));
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        synchronized (LocationClient.class) {
            FENCES.values().removeIf(pendingIntent::equals);
        }
        listener.onRemoveGeofencesByPendingIntentResult(0, pendingIntent);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Only the request ids survive; the fences rebuilt here have zero region, radius, transition
     * types and expiry.
     */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : ids) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }
}
