/*
 * Publishes LocationManager fixes to listeners, using the network provider when it is enabled and
 * the GPS provider otherwise. start takes the update interval in milliseconds as its first
 * argument and hands it to requestUpdates, which subscribes NetworkListener; stop removes that
 * subscription. Each fix is written as a CSV line to the inherited log stream, under the header
 * printed by the constructor, and is passed to notifyListeners.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.io.PrintStream;
import java.util.Locale;

import unnamed.Broadcaster;
import unnamed.DateFormats;
import unnamed.DebugLog;

public class NetworkLocationSensor extends Broadcaster {

    private LocationManager locationManager;
    private LocationListener listener;

    /**
     * Becomes true only after a provider accepted the request; stop relies on it to skip
     * removeUpdates when nothing was registered.
     */
    private boolean subscribed = false;


    public NetworkLocationSensor( Context context, LocationManager locationManager, PrintStream output ) {

        super( context, output );

        this.locationManager = locationManager;

        listener = new NetworkListener();

        if ( output != null ) {
            // The header names the columns printed by NetworkListener: the device clock time, the
            // fix's own time, latitude, longitude, accuracy and provider.
            output.println( "#Tdevice,Tsensor,latitude,longitude,accuracy,source" );
        } else {
            DebugLog.warn( "NetworkLocationSensor", "Network location logging disabled" );
        }
    }


    @Override
    public void start( final Object... arg ) {

        DebugLog.debug( "NetworkLocationSensor", "Starting..." );
        // subscribe to location manager for periodic updates
        if ( arg.length > 0 && arg[0] instanceof Long ) {

            // Without a Long first argument no subscription is made; only an error is logged,
            // although the started message below is still logged.
            requestUpdates( (Long) arg[0] );

        } else {

            DebugLog.error( "NetworkLocationSensor", "Error in sensor configuration - expected long argument" );

        }

        DebugLog.info( "NetworkLocationSensor", "Networklocation started..." );
    }


    private synchronized void requestUpdates( long millis ) {

        // A minimum distance of 0 makes updates depend on time alone; for example, start(60000L)
        // asks for a fix about every 60 s. If neither provider is enabled, subscribed stays false.
        if ( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
            // prefer the network provider
            locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, millis, 0, listener );
            subscribed = true;

        } else if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            // fall back to the GPS provider
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, millis, 0, listener );
            subscribed = true;

        } else {
            DebugLog.error( "NetworkLocationSensor",
                    "No Location Provider available!!!!!!!!!!!!!!!!!!!!!" );
        }
    }


    @Override
    public synchronized void stop() {

        DebugLog.debug( "NetworkLocationSensor", "Unsubscribing from Network Location updates" );

        // Only a registered listener is removed, so calling stop without a successful start does
        // nothing but reset the flag.
        if ( listener != null && subscribed ) {
            try {
                // An IllegalArgumentException is swallowed, so stop still completes and resets
                // subscribed.
                locationManager.removeUpdates( listener );
            } catch ( IllegalArgumentException ex ) {
                // ignored
            }
        }

        subscribed = false;
        DebugLog.info( "NetworkLocationSensor", "Unsubscribed from Network Location Updates" );

    }


    private class NetworkListener implements LocationListener {

        @Override
        public void onLocationChanged( Location location ) {

            // The device time at delivery is the broadcast timestamp, while location.getTime()
            // fills the second column.
            long timestamp = System.currentTimeMillis();

            if ( log != null ) {
                log.printf( Locale.ENGLISH, "%s,%s,%f,%f,%f,%s%n", DateFormats.formatTimeMillis( timestamp ), DateFormats.formatTimeMillis( location.getTime() ), location.getLatitude(),
                        location.getLongitude(), location.getAccuracy(), location.getProvider() );
            }

            notifyListeners( timestamp, location );
        }


        @Override
        public void onProviderDisabled( String provider ) {

            DebugLog.warn( "NetworkLocationSensor", "Provider disabled: " + provider );
        }


        @Override
        public void onProviderEnabled( String provider ) {

            DebugLog.info( "NetworkLocationSensor", "Provider enabled: " + provider );
        }


        @Override
        public void onStatusChanged( String provider, int status, Bundle extras ) {

            String statusText = "Unknown";

            // Any status outside the three provider constants keeps the text "Unknown".
            switch ( status ) {

            case LocationProvider.OUT_OF_SERVICE:
                statusText = "Out of Service";
                break;

            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                statusText = "Temporarily unavailable";
                break;

            case LocationProvider.AVAILABLE:
                statusText = "Available";
                break;
            }

            DebugLog.info( "NetworkLocationSensor", "Provider status changed: " + provider + " is now " + statusText );
        }

    }
}
