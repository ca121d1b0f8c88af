/*
 * Receives geofence removal results for the trip detail screen and tears down the activity's
 * shared location client, whether the geofences were removed by request ids or by pending intent.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationClient;

/**
 * Both removal results clear the connecting flag before disconnecting the location client, whatever
 * their status code.
 */
class GeofenceRemoveListener implements LocationClient.OnRemoveGeofencesResultListener {
    final TripDetailActivity activity;

    GeofenceRemoveListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
        // The returned request ids go unused, and only the activity's state changes.
        this.activity.locationClientConnecting = false;
        this.activity.locationClient.disconnect();
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
        // The pending intent argument goes unused, and this path ends exactly like removal by ids.
        this.activity.locationClientConnecting = false;
        this.activity.locationClient.disconnect();
    }
}
