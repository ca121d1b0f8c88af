package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.BasicReading;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LocationCollector.CurrentTripInfo;

/**
 * Uploads what the service measured as JsonSerializer's JSON, signed with the OAuth access token,
 * to &lt;domain&gt;/upload/locations, /upload/trips, /upload/power, /upload/sensingevents and
 * /upload/logs. What the server takes is deleted; what it refuses stays for the next upload. Also
 * fetches and posts other data for the service.
 */
public class DataUploader implements TripDetectionListener {

	private static DataUploader instance = null;

	private DatabaseManager database;
	private DatabaseHelper authManager;
	private List<TripStateListener> listeners = new ArrayList<TripStateListener>();

	/** Start time of the last trip the collector reported. */
	private long tripStart = -1;

	private DataUploader(DatabaseManager database, DatabaseHelper authManager) {
		this.database = database;
		this.authManager = authManager;
	}

	public static synchronized DataUploader create(Context context, DatabaseManager database, DatabaseHelper authManager, SharedPreferences preferences) {
		instance = new DataUploader(database, authManager);
		return instance;
	}

	public static synchronized DataUploader getInstance() {
		return instance;
	}

	public void addListener(TripStateListener listener) {
		listeners.add(listener);
	}

	public void close() {
		listeners.clear();
		synchronized (DataUploader.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Drops the logs older than two weeks that never reached the server. */
	public void deleteOldLogs() {
		database.deleteOldLogs();
	}

	public synchronized void uploadSensorData() {
		List<SLMeasurement> locations = database.loadLocations(false, 0);
		if (upload("upload/locations", locations) != null) {
			database.deleteMeasurements(locations, "location");
		}

		// The server's copy of each trip, with its id, replaces the local row as an uploaded trip.
		List<SLMeasurement> trips = database.loadTrips(false, false, false, 0);
		JSONArray stored = upload("upload/trips", trips);
		if (stored != null) {
			database.deleteMeasurements(trips, "trip");
			try {
				for (int i = 0; i < stored.length(); i++) {
					database.replaceTrip(new Trip2(stored.getJSONObject(i)));
				}
			} catch (Exception e) {
				DebugLog.error("DataUploader", "Failed to store the uploaded trips", e);
			}
		}

		List<BasicReading> power = database.loadPowerMeasurements(false, 0);
		if (upload("upload/power", power) != null) {
			database.deleteMeasurements(power, "power");
		}

		List<SensingEventRecord> events = database.loadSensingEvents(0);
		if (upload("upload/sensingevents", events) != null) {
			database.deleteSensingEvents(events);
		}
	}

	public synchronized void uploadLogs() {
		List<Annotation> logs = database.loadLogs(0);
		if (upload("upload/logs", logs) != null) {
			database.deleteLogs(logs);
		}
	}

	/** Uploads all that is stored now. */
	public void flush() {
		uploadSensorData();
		uploadLogs();
	}

	/** GETs the service URL, relative to the provider domain, with the JSON's values as query. */
	public JSONArray fetch(String serviceUrl, String accept, JSONObject json) {
		StringBuilder url = new StringBuilder(serviceUrl);
		try {
			if (json != null) {
				char separator = serviceUrl.contains("?") ? '&' : '?';
				for (Iterator<String> keys = json.keys(); keys.hasNext(); separator = '&') {
					String key = keys.next();
					url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(json.getString(key), "UTF-8"));
				}
			}
			return new JSONArray(send("GET", url.toString(), accept, null));
		} catch (Exception e) {
			DebugLog.error("DataUploader", "Fetch from " + serviceUrl + " failed", e);
			return null;
		}
	}

	/** POSTs the JSON to the service URL, relative to the provider domain. */
	public JSONArray post(String serviceUrl, String accept, JSONObject json) {
		try {
			return new JSONArray(send("POST", serviceUrl, accept, json.toString()));
		} catch (Exception e) {
			DebugLog.error("DataUploader", "Post to " + serviceUrl + " failed", e);
			return null;
		}
	}

	/** Returns what the server took, or null when nothing was sent or it was refused. */
	private JSONArray upload(String path, List<?> items) {
		if (items.isEmpty() || !authManager.isAuthorized()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray();
			for (Object item : items) {
				array.put(JsonSerializer.toJson(item));
			}
			JSONArray stored = new JSONArray(send("POST", path, "application/json", array.toString()));
			DebugLog.info("DataUploader", "Uploaded " + items.size() + " items to " + path);
			return stored;
		} catch (Exception e) {
			DebugLog.error("DataUploader", "Upload to " + path + " failed; keeping " + items.size() + " items", e);
			return null;
		}
	}

	private String send(String method, String path, String accept, String body) throws Exception {
		URL url = new URL(new URL(authManager.getProviderDomain() + "/"), path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", accept);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
			}
			authManager.getConsumer().sign(connection);
			if (body != null) {
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int responseCode = connection.getResponseCode();
			if (responseCode / 100 != 2) {
				throw new ResponseCodeException(responseCode);
			}
			return AppUtils.readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** A trip with another start means the collector has stored the trip before it. */
	@Override
	public void notify(CurrentTripInfo trip) {
		if (tripStart != -1 && trip.getStartTime() != tripStart) {
			for (TripStateListener listener : listeners) {
				listener.tripsChanged();
			}
		}
		tripStart = trip.getStartTime();
	}

	/** The trip ends by the user's manual cue; nothing is stored until then. */
	@Override
	public void manualTripEndDetected() {
	}
}
