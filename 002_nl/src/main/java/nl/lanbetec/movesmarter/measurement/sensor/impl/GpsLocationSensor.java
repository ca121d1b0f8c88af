/*
 * Delivers fused location fixes from Google Play Services to listeners, using either a
 * high-accuracy or a balanced-power request. start and stop flip the running flag under the
 * instance lock. When the LocationClient is absent or not yet connected, start builds and connects
 * one and sets pendingStart, and the GooglePlayConnection callbacks issue the deferred request
 * from onConnected. onDisconnected rebuilds the client while running, and onConnectionFailed
 * clears all state. Each fix reaches LocationCallback, which writes a CSV line to the inherited
 * log stream and passes the fix to notifyListeners.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.PrintStream;
import java.util.Locale;

import unnamed.Broadcaster;
import unnamed.DateFormats;
import unnamed.DebugLog;
import unnamed.LocationSensor;

/**
 * Location sensor backed by Google Play Services. start starts updates and stop stops
 * them. A start that arrives before the client is connected is deferred until onConnected.
 */
public class GpsLocationSensor extends Broadcaster implements LocationSensor {

    /**
     * The same listener instance is passed to both requestLocationUpdates and
     * removeLocationUpdates, so removal matches the registration.
     */
    private LocationListener locationListener;
    /**
     * Both request objects are built once and reused, so an interval set through start stays in
     * effect for later starts.
     */
    private LocationRequest fineRequest;
    private LocationRequest coarseRequest;
    private LocationClient client;

    /**
     * Read only when a request is issued, so changing it while running leaves the active request
     * unchanged until the next start or reconnect.
     */
    private boolean highAccuracy = false;
    /**
     * Set while a start is waiting for the connection; onConnected issues the request only when
     * this is true.
     */
    private boolean pendingStart = false;

    /**
     * Written only by the connection callbacks; start and stop check it together with client
     * before calling the client.
     */
    private boolean connected = false;
    private boolean running = false;

    /**
     * One object serves as both the connection callback and the failure listener for every client
     * this class creates.
     */
    private GooglePlayConnection connectionCallbacks = new GooglePlayConnection();


    /**
     * Throws RuntimeException when Play Services is unavailable, so no instance exists without
     * them.
     */
    public GpsLocationSensor( Context context, PrintStream output ) {

        super( context, output );

        if ( !isPlayServicesAvailable( context ) ) {
            throw new RuntimeException( "Google Play not available" );
        }

        locationListener = new LocationCallback();

        // Asks for a fix about every 5000 ms, never faster than every 1000 ms, and only after at
        // least 10 m of movement.
        fineRequest = LocationRequest.create();
        fineRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        fineRequest.setInterval( 5000 );
        fineRequest.setFastestInterval( 1000 );
        fineRequest.setSmallestDisplacement( 10 );

        // Asks for a fix about every 30000 ms, never faster than every 5000 ms, and only after at
        // least 100 m of movement.
        coarseRequest = LocationRequest.create();
        coarseRequest.setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );
        coarseRequest.setInterval( 30000 );
        coarseRequest.setFastestInterval( 5000 );
        coarseRequest.setSmallestDisplacement( 100 );
    }


    @Override
    public void start( final Object... arg ) {

        DebugLog.debug( "LocationSensor", "Starting..." );

        synchronized ( this ) {

            if ( !running ) {

                // The optional first argument overrides the interval of whichever request
                // highAccuracy selects at that moment; for example, start(10000L) with
                // highAccuracy false sets the coarse interval to 10000 ms. Arguments of other
                // types are ignored.
                if ( arg.length > 0 && arg[0] instanceof Long ) {
                    long millis = (Long) arg[0];
                    if ( highAccuracy ) {
                        fineRequest.setInterval( millis );
                    } else {
                        coarseRequest.setInterval( millis );
                    }
                }

                // A non-null client may still be connecting, so both checks are needed before
                // calling it.
                if ( client != null && connected ) {

                    client.requestLocationUpdates( highAccuracy ? fineRequest : coarseRequest, locationListener );

                } else {

                    // updates are requested once the Google Play connection is up
                    pendingStart = true;

                    // A client that exists but is not connected already has a connect under way,
                    // so no second client is built.
                    if ( client == null ) {

                        client = new LocationClient( context, connectionCallbacks, connectionCallbacks );
                        client.connect();
                    }
                }

                // The sensor counts as running even while the request is still deferred, so a
                // second start does nothing.
                running = true;
            }
        }

        DebugLog.info( "LocationSensor", "LocationSensor started" );
    }


    @Override
    public void stop() {

        DebugLog.debug( "LocationSensor", "Stopping..." );

        synchronized ( this ) {

            if ( running ) {

                // When not connected, no request was ever issued; clearing pendingStart stops
                // onConnected from requesting updates after a stop. The client stays connected, so
                // a later start requests updates at once.
                if ( client != null && connected ) {

                    client.removeLocationUpdates( locationListener );

                } else {

                    pendingStart = false;
                }

                running = false;
            }
        }

        DebugLog.info( "LocationSensor", "LocationSensor stopped" );
    }


    @Override
    public void setHighAccuracy( boolean highAccuracy ) {
        this.highAccuracy = highAccuracy;
    }


    /**
     * Static, so callers can check for Play Services before the constructor would throw.
     */
    public static boolean isPlayServicesAvailable( Context context ) {

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );
        return status == ConnectionResult.SUCCESS;

    }


    private class GooglePlayConnection implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed( ConnectionResult connectionResult ) {

            DebugLog.error( "LocationSensor", "Google Play connection failed!" );

            // Locks the outer instance, the same monitor that start and stop use.
            synchronized ( GpsLocationSensor.this ) {

                // Dropping the failed client and the running state lets a later start build and
                // connect a new one.
                connected = false;
                client = null;
                pendingStart = false;
                running = false;
            }
        }


        @Override
        public void onConnected( Bundle connectionHint ) {

            DebugLog.info( "LocationSensor", "Google Play connection connected!" );

            synchronized ( GpsLocationSensor.this ) {

                connected = true;

                // A connection that arrives after stop, or without a waiting start, only marks the
                // sensor connected.
                if ( pendingStart ) {

                    DebugLog.info( "LocationSensor", "LocationSensor connected" );

                    if ( client != null ) {

                        client.requestLocationUpdates( highAccuracy ? fineRequest : coarseRequest, locationListener );
                        pendingStart = false;
                    }
                }
            }

            DebugLog.info( "LocationSensor", "Google Play connection connected done!" );
        }


        @Override
        public void onDisconnected() {

            DebugLog.info( "LocationSensor", "Google Play connection closed!" );

            synchronized ( GpsLocationSensor.this ) {

                connected = false;
                // Dropping the client makes a later start build and connect a new one; while
                // running, a new one is built and connected at once.
                // pendingStart records that updates were active.
                client = null;

                // While running, pendingStart is set again so that the new client's onConnected
                // requests updates.
                if ( running ) {
                    pendingStart = true;
                    client = new LocationClient( context, connectionCallbacks, connectionCallbacks );
                    client.connect();
                }
            }

            DebugLog.info( "LocationSensor", "Google Play connection closed done!" );
        }

    }


    private class LocationCallback implements LocationListener {

        @Override
        public void onLocationChanged( Location location ) {

            // The fix's own time is used both as the broadcast timestamp and in the first two CSV
            // columns.
            long timestamp = location.getTime();

            DebugLog.debug( "LocationSensor", "Location changed: " + location );

            if ( log != null ) {
                // Columns are both formatted times, then latitude, longitude, accuracy, altitude,
                // bearing and speed, with English number formatting.
                log.printf( Locale.ENGLISH, "%s,%s,%f,%f,%f,%f,%f,%f%n", DateFormats.formatTimeMillis( timestamp ), DateFormats.formatTimeMillis( location.getTime() ), location.getLatitude(),
                        location.getLongitude(), location.getAccuracy(), location.getAltitude(), location.getBearing(), location.getSpeed() );
            }

            notifyListeners( timestamp, location );
        }

    }

}
