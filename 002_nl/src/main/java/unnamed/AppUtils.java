/*
 * Static helpers that open log files in a movesmarter folder on external storage, read the current
 * time-zone offset, build wake locks, format locations as text, read a stream into a string and
 * query provider, Wi-Fi and network state. Only openLogFile uses storageDirectory, which the
 * static initializer resolves once when the class loads.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {

    private static File storageDirectory;


    static {
        // Any Throwable raised while resolving the directory is swallowed, leaving
        // storageDirectory null.
        try {
            storageDirectory = new File( Environment.getExternalStorageDirectory(), "movesmarter" );
        } catch ( Throwable ex ) {
        }
    }


    /**
     * For basename "gps", fixedName true gives "gps.log" on every call, while false adds a
     * timestamp suffix and so a new file per call. Returns null when external storage is not
     * mounted or the file cannot be created or opened.
     */
    public static PrintStream openLogFile( String basename, boolean fixedName ) {

        String filename = basename;

        // without a fixed name the file gets a timestamp suffix
        if ( !fixedName ) {
            filename += "-" + DateFormats.formatFileTimestamp( new Date() );
        }

        filename += ".log";

        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {

            if ( !storageDirectory.exists() ) {
                // mkdir creates only the last level, and its result is not checked; a failure
                // shows up as an IOException from createNewFile and a null return.
                storageDirectory.mkdir();
            }

            File logfile = new File( storageDirectory, filename );

            if ( !logfile.exists() ) {
                try {
                    logfile.createNewFile();
                } catch ( IOException e ) {
                    return null;
                }
            }

            try {
                // A FileOutputStream opened without the append flag truncates the file, so a fixed
                // name overwrites the previous contents.
                return new PrintStream( new FileOutputStream( logfile ) );
            } catch ( FileNotFoundException ex ) {
                return null;
            }
        }

        return null;
    }


    public static long getTimeZoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        // The offset in milliseconds at the current instant, daylight saving included; for
        // example, 3600000 for a zone one hour ahead of UTC.
        return tz.getOffset( System.currentTimeMillis() );
    }


    public static PowerManager.WakeLock newWakeLock( Context context, String tag ) {

        PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
        PowerManager.WakeLock w = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, tag );

        // The lock is reference-counted, so each acquire needs a matching release before it is
        // freed.
        w.setReferenceCounted( true );

        return w;
    }


    public static String describeLocation( Location location ) {

        // Formats as "lat,lng (provider:accuracy)"; describeFix uses the same layout for a
        // snapshot.
        return location.getLatitude() + "," + location.getLongitude() + " (" + location.getProvider() + ":" + location.getAccuracy() + ")";

    }


    public static String describeFix( ActivityAware fix ) {

        return fix.getLatitude() + "," + fix.getLongitude() + " (" + fix.getProvider() + ":" + fix.getAccuracy() + ")";

    }


    public static String readStream( InputStream stream ) throws IOException {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader( new InputStreamReader( stream ) );
        String line;

        // readLine strips line terminators and nothing is appended between lines, so "a\nb"
        // becomes "ab". The reader is not closed here.
        while ( ( line = br.readLine() ) != null ) {
            sb.append( line );
        }

        return sb.toString();
    }


    public static boolean isGpsEnabled( LocationManager locationManager ) {
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }


    public static boolean isNetworkEnabled( LocationManager locationManager ) {
        return locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }


    public static boolean isWifiEnabled( WifiManager wifiManager ) {
        return wifiManager.isWifiEnabled();
    }


    public static boolean isMobileConnected( ConnectivityManager connManager ) {

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        if ( activeNetwork != null ) {
            DebugLog.info( "Utils", "Mobile connection type: " + activeNetwork.getTypeName() );
        }

        // Returns true for any available active network, whatever its type, and false when there
        // is no active network.
        return activeNetwork != null && activeNetwork.isAvailable();
    }
}
