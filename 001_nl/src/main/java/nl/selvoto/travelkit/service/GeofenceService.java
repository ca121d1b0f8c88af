/*
 * Handles geofence transition intents. Each triggering geofence's request id is a trip leg stop
 * id; the service loads that stop and the geofence-enabled trip, posts a notification and removes
 * geofences. Reaching the trip's last arrival stop counts as arriving: the geofences registered
 * with the trip's geofence pending intent are removed, and geofencing is switched off on the trip.
 * An earlier stop counts as a transfer and removes only the geofences up to it. Removal is
 * asynchronous: the connectAndRemove methods record the action and connect, onConnected performs
 * it, and the result callbacks reset state and disconnect, all under the object's monitor.
 */
package nl.selvoto.travelkit.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.planner.TripAlarms;

public class GeofenceService extends IntentService implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnRemoveGeofencesResultListener {
    private LocationClient locationClient;
    /**
     * True from connect() until a removal result or a connection failure arrives; while it is
     * true, a new request only changes pendingAction and does not open a second connection.
     */
    private boolean geofenceRequested;
    /**
     * Request ids for REMOVE_LIST; replaced under the lock before connecting and emptied after
     * each removal result.
     */
    private List<String> geofenceIds;
    /**
     * Read in onConnected, and the last write wins: a REMOVE_ALL followed by a REMOVE_LIST before
     * the client connects performs only the list removal.
     */
    private GeofenceAction pendingAction;

    public GeofenceService() {
        super("GeofenceService");
        this.geofenceIds = new ArrayList();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (LocationClient.hasError(intent)) {
            int errorCode = LocationClient.getErrorCode(intent);
            Logger.error("ReceiveTransitionsIntentService", "Location Services error: " + Integer.toString(errorCode));
        } else {
            int transitionType = LocationClient.getGeofenceTransition(intent);
            // 1 and 2 are the enter and exit transitions of Geofence; any other transition type is
            // ignored.
            if (transitionType == 1 || transitionType == 2) {
                List<Geofence> triggerList = LocationClient.getTriggeringGeofences(intent);
                if (triggerList != null && triggerList.size() > 0) {
                    for (int i = 0; i < triggerList.size(); ++i) {
                        // The geofence request id is the stop id as a string, which is parsed back
                        // to a Long for the lookup.
                        TripLegStop tripLegStop = (TripLegStop) (new EntityLoader(getApplicationContext(), TripLegStop.class)).select("mArrivalForTripleg(mMode,mTrip),mDestinationForTripleg(mMode,mTrip),mTripLeg(mMode)").findById(Long.valueOf(triggerList.get(i).getRequestId()));
                        EntityLoader tripLoader = new EntityLoader(this, Trip.class);
                        // The trip is the first one with geofencing enabled, not the trip reached
                        // through the stop.
                        Trip trip = (Trip) tripLoader.select("mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops)").where("mGeofenceEnabled = ?", Boolean.valueOf(true)).first();
                        if (tripLegStop != null && trip != null) {
                            List<TripLegStop> stops = new ArrayList();

                            // Builds the arrival stop of each leg in leg order.
                            for (int legIndex = 0; legIndex < trip.getTripLegs().size(); ++legIndex) {
                                stops.add(trip.getTripLegs().get(legIndex).getArrivalTripLegStop());
                            }

                            // collect the geofence ids up to and including the triggering stop
                            List<String> ids = new ArrayList();

                            // Example: legs arrive at stops 10, 20 and 30. A trigger at 20
                            // collects [10, 20], two ids out of three, so it counts as a transfer.
                            // A trigger at 30 collects all three and counts as arriving. A stop
                            // that is not among the arrival stops also collects every id and is
                            // treated as arriving.
                            for (int stopIndex = 0; stopIndex < stops.size(); ++stopIndex) {
                                ids.add(String.valueOf(stops.get(stopIndex).getId()));
                                if (stops.get(stopIndex).getId() == tripLegStop.getId()) {
                                    break;
                                }
                            }

                            if (ids.size() == stops.size()) {
                                this.showNotification(tripLegStop, true);
                                this.connectAndRemoveAll();
                                // Saving the cleared flag means later lookups for geofence-enabled
                                // trips, here and in the receivers, no longer find this trip.
                                trip.setGeofenceEnabled(false);
                                tripLoader.select("").save(trip);
                            } else {
                                this.showNotification(tripLegStop, false);
                                // Setting the list and connecting happen under one lock so that
                                // onConnected cannot read a half-updated request.
                                synchronized (this) {
                                    this.geofenceIds = ids;
                                    this.connectAndRemoveList();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first request opens a connection; later ones just overwrite pendingAction until a
     * result or failure clears geofenceRequested.
     */
    private synchronized void connectAndRemoveAll() {
        pendingAction = GeofenceAction.REMOVE_ALL;
        if (!geofenceRequested) {
            locationClient = new LocationClient(this, this, this);
            geofenceRequested = true;
            locationClient.connect();
        }
    }

    private synchronized void connectAndRemoveList() {
        pendingAction = GeofenceAction.REMOVE_LIST;
        if (!geofenceRequested) {
            locationClient = new LocationClient(this, this, this);
            geofenceRequested = true;
            locationClient.connect();
        }
    }


    private void showNotification(TripLegStop tripLegStop, boolean arrived) {
        // The trip comes from the stop's arrival leg. The notification id is that trip's id, so
        // repeated triggers for one trip replace the notification rather than stacking.
        Trip trip = tripLegStop.getArrivalTripLeg().getTrip();
        String contentTitle = tripLegStop.getName();
        String contentText = arrived ? TripAlarms.arrivedText(getApplicationContext()) : TripAlarms.transferText(getApplicationContext(), tripLegStop);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(DrawableIds.ic_notification)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText);

        Intent resultIntent = TravelIntents.tripIntent(getApplicationContext(), trip);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) trip.getId(), mBuilder.build());
        Logger.info(new Object[]{"showing notification, tripId: " + trip.getId()});

        // Diagnostic only: it logs the id of the geofence-enabled trip so it can be compared with
        // the notified trip.
        Trip geoFenceTrip = (Trip) new EntityLoader(getApplicationContext(), Trip.class).where("mGeofenceEnabled = ?", Boolean.valueOf(true)).first();
        Logger.info(new Object[]{"should be this id? tripId: " + geoFenceTrip.getId()});

    }

    @Override
    public synchronized void onConnected(Bundle bundle) {
        switch (pendingAction) {
            // ADD is never set by this service, so it does nothing here.
            case ADD:
                break;
            case REMOVE_LIST:
                locationClient.removeGeofences(geofenceIds, this);
                break;
            case REMOVE_ALL:
                locationClient.removeGeofences(TripAlarms.geofencePendingIntent(this), this);
                break;
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public synchronized void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag lets a later trigger try to connect again; pendingAction and
        // geofenceIds are kept.
        geofenceRequested = false;
    }

    @Override
    public synchronized void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
        // Status 0 means success; the toast shows only on success, but the state is reset and the
        // client disconnected whatever the status.
        if (statusCode == 0) {
            Toast.makeText(getApplicationContext(), "Succesvol verwijderd", Toast.LENGTH_SHORT).show();
        }
        geofenceRequested = false;
        this.geofenceIds = new ArrayList();
        locationClient.disconnect();
    }

    @Override
    public synchronized void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent geofenceRequestIntent) {
        if (statusCode == 0) {
            Toast.makeText(getApplicationContext(), "Succesvol verwijderd", Toast.LENGTH_SHORT).show();
        }
        geofenceRequested = false;
        this.geofenceIds = new ArrayList();
        locationClient.disconnect();
    }
}
