/*
 * Static Android helpers for opening log files on external storage, reading the time-zone offset,
 * creating a wake lock, formatting positions for logs, reading a stream into text and checking
 * location providers, Wi-Fi and connectivity. The only state shared between calls is the log
 * directory, which is resolved once when the class loads.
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

public class DeviceUtils {

	/**
	 * Set in the static block below; it stays null if resolving the external storage root throws.
	 */
	private static File logDir = null;

	static {
		try {
			logDir = new File(Environment.getExternalStorageDirectory(), "movesmarter");
		} catch (Throwable t) {

		}
	}

	public static PrintStream openLogFile(String name, boolean fixedName) {

		// With fixedName false each call names a new file, so "trace" becomes
		// "trace-<timestamp>.log"; with fixedName true the same "trace.log" is reused.
		if (!fixedName) {
			name = name + "-" + DateFormatter.formatFileTimestamp(new Date());
		}

		name = name + ".log";

		// Storage that is not mounted, or a file that cannot be created or opened, gives null, so
		// callers must check the result before printing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (!logDir.exists()) {
				logDir.mkdir();
			}

			File logFile = new File(logDir, name);

			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					return null;
				}
			}

			try {
				// Without the append flag an existing file is truncated. The caller owns the
				// stream and must close it.
				return new PrintStream(new FileOutputStream(logFile));
			} catch (FileNotFoundException e) {
				return null;
			}

		} else {
			return null;
		}
	}

	public static long getTimeZoneOffset() {
		TimeZone timeZone = TimeZone.getDefault();
		// The offset is in milliseconds at the current instant, so daylight saving is included: a
		// zone at UTC+1 in summer time gives 7200000.
		return timeZone.getOffset(System.currentTimeMillis());
	}

	public static PowerManager.WakeLock newWakeLock3(Context context, String tag) {
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		lock.setReferenceCounted(true);
		return lock;
	}

	public static String describeLocation(Location location) {
		return location.getLatitude() + "," + location.getLongitude() + " (" + location.getProvider() + ":" + location.getAccuracy() + ")";
	}

	public static String describeFix(LocationFix location) {
		return location.getLatitude() + "," + location.getLongitude() + " (" + location.getProvider() + ":" + location.getAccuracy() + ")";
	}

	public static String readAll(InputStream input) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (input != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends and none are added back, so "a\nb" becomes "ab"; a
				// null stream yields "".
				sb.append(line);
			}
		}
		return sb.toString();
	}

	public static boolean isGpsEnabled(LocationManager manager) {
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkEnabled(LocationManager manager) {
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns if WIFI is enabled
	 */
	public static boolean isWifiEnabled(WifiManager manager) {
		return manager.isWifiEnabled();
	}

	public static boolean isNetworkAvailable(ConnectivityManager manager) {
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			DebugLog2.info("Utils", "Mobile connection type: " + info.getTypeName());
		}
		return info != null && info.isAvailable();
	}
}
