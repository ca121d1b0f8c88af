/*
 * Represents one geographic position with optional accuracy, altitude, speed, bearing and address
 * parts, built either from values or from JSON.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS location
 *
 */
public class Location2 extends AbstractReading implements SLLocation {
	/**
	 * Latitude and longitude are primitives and every constructor sets them; the boxed fields use
	 * null for a value that was not given.
	 */
	private double latitude;
	private double longitude;
	private Double accuracy;
	private Double altitude;
	private Double speed;
	private Double bearing;
	private String street;
	private String city;
	private String country;

	/**
	 * Create a location
	 *
	 * @param latitude
	 * @param longitude
	 * @param accuracy
	 */
	public Location2(double latitude, double longitude, Double accuracy) {
		// Delegates with altitude 0 rather than null, so this form always reports an altitude.
		this(latitude, longitude, accuracy, 0D);
	}

	/**
	 * Create a location
	 *
	 * @param latitude
	 * @param longitude
	 * @param accuracy
	 * @param altitude
	 */
	public Location2(double latitude, double longitude, Double accuracy, Double altitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		// Bearing, speed and the address fields stay null in this form.
		this.altitude = altitude;
	}

	/**
	 * Create a location
	 *
	 * @param latitude
	 * @param longitude
	 * @param accuracy
	 * @param altitude
	 * @param bearing
	 * @param speed
	 */
	public Location2(double latitude, double longitude, Double accuracy, Double altitude, Double bearing, Double speed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.bearing = bearing;
		this.speed = speed;
	}

	/**
	 * Creates a Location from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public Location2(JSONObject json) throws JSONException {
		// Only latitude and longitude are required. Each other key is read only when present, and
		// speed and bearing are never read from JSON, so they stay null.
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		// The has check keeps a missing accuracy as null instead of throwing; the same pattern
		// covers altitude and the three address strings.
		if (json.has("accuracy")) {
			this.accuracy = json.getDouble("accuracy");
		}
		if (json.has("altitude")) {
			this.altitude = json.getDouble("altitude");
		}

		if (json.has("street")) {
			this.street = json.getString("street");
		}

		if (json.has("city")) {
			this.city = json.getString("city");
		}

		if (json.has("country")) {
			this.country = json.getString("country");
		}
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public Double getAccuracy() {
		return accuracy;
	}

	@Override
	public Double getAltitude() {
		return altitude;
	}

	@Override
	public Double getSpeed() {
		return speed;
	}

	@Override
	public Double getBearing() {
		return bearing;
	}

	@Override
	public String getStreet() {
		return street;
	}

	@Override
	public String getCity() {
		return city;
	}

	@Override
	public String getCountry() {
		return country;
	}

}
