/*
 * Copies a platform Location into a value object. Optional readings (altitude, accuracy, speed,
 * bearing) stay null when the source lacks them, so the has* methods report whether they are
 * present while the numeric getters fall back to 0. The original Location is kept for distanceTo.
 * That method prefers the platform's own distance and otherwise uses the ellipsoidal Vincenty
 * iteration in vincentyDistance.
 */
package unnamed;

import android.location.Location;

public class LocationFix {

	private long timeMillis;

	private double latitude;
	private double longitude;

	private Double altitude;

	private Float accuracy;

	private Float speed;

	private Float bearing;

	private String provider;

	/**
	 * Kept for distanceTo; the constructor dereferences it, so it is non-null for every object
	 * built by that constructor.
	 */
	private Location location;

	public LocationFix(Location location) {

		this.location = location;

		this.timeMillis = location.getTime();

		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();

		if (location.hasAltitude()) {
			this.altitude = location.getAltitude();
		}
		if (location.hasAccuracy()) {
			this.accuracy = location.getAccuracy();
		}

		this.provider = location.getProvider();

		if (location.hasSpeed()) {
			this.speed = location.getSpeed();
		}
		if (location.hasBearing()) {
			this.bearing = location.getBearing();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude == null ? 0d : altitude;
	}

	public float getAccuracy() {
		return accuracy == null ? 0f : accuracy;
	}

	public float getSpeed() {
		return speed == null ? 0f : speed;
	}

	public String getProvider() {
		return provider;
	}

	public boolean hasSpeed() {
		return speed != null;
	}

	public boolean hasAccuracy() {
		return accuracy != null;
	}

	public boolean hasBearing() {
		return bearing != null;
	}

	public boolean hasAltitude() {
		return altitude != null;
	}

	/**
	 * Unlike the other getters, this returns the boxed value, so it is null when no bearing was
	 * recorded.
	 */
	public Float getBearing() {
		return bearing;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public double distanceTo(LocationFix other) {
		// Both fixes must carry a Location; otherwise the distance comes from the stored
		// coordinates through vincentyDistance.
		if (this.location != null && other.location != null) {
			return this.location.distanceTo(other.location);
		} else {
			float[] results = new float[1];
			vincentyDistance(this.latitude, this.longitude, other.latitude, other.longitude, results);
			return results[0];
		}
	}

	/**
	 * Computes the distance in meters between two points with the Vincenty formula and stores it in results[0].
	 * If results is long enough, the initial and final bearings in degrees are stored in results[1] and results[2].
	 */
	private static void vincentyDistance(double latitude1, double longitude1, double latitude2, double longitude2, float[] results) {

		// latitude and longitude
		final int iteration = 20;
		double degreesToRadians = Math.PI / 180;
		double phi1 = latitude1 * degreesToRadians;
		double phi2 = latitude2 * degreesToRadians;
		double lambda1 = longitude1 * degreesToRadians;
		double lambda2 = longitude2 * degreesToRadians;

		// constant error of approximation
		final double epsilon = 1e-12;

		final double a = 6378137d; // Equatorial Radius
		final double b = 6356752.3142d; // Polar Radius
		// Flattening is derived from the two radii: (6378137 - 6356752.3142) / 6378137 ≈
		// 0.0033528.
		final double f = (a - b) / a;

		// This is the second eccentricity squared, about 0.0067395; each pass scales it by cos²α
		// to get u².
		final double uSquareMax = (a * a - b * b) / (b * b);

		final double l = lambda2 - lambda1;

		double tanU1 = (1 - f) * Math.tan(phi1);
		double tanU2 = (1 - f) * Math.tan(phi2);

		double U1 = Math.atan(tanU1);
		double U2 = Math.atan(tanU2);

		double cosU1 = Math.cos(U1);
		double cosU2 = Math.cos(U2);
		double sinU1 = Math.sin(U1);
		double sinU2 = Math.sin(U2);

		double w = 0;

		double d = 0;
		double sigma = 0;
		double sinSigma = 0;
		double cosSigma = 0;
		double a0 = 0;
		double b0 = 0;
		double ratio = 0;
		double cosLambdaTemp = 0;
		double sinLambdaTemp = 0;

		double lambdaTemp = l;
		double uSquare;
		double cos2Sm;
		double c;

		// The loop runs at most 20 passes; if λ has not settled by then, the values from the last
		// pass are used.
		for (int i = 0; i < iteration; ++i) {
			w = lambdaTemp;

			cosLambdaTemp = Math.cos(lambdaTemp);
			sinLambdaTemp = Math.sin(lambdaTemp);

			double x = cosU2 * sinLambdaTemp;
			double y = cosU1 * sinU2 - sinU1 * cosU2 * cosLambdaTemp;

			sinSigma = Math.sqrt(x * x + y * y);

			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambdaTemp;

			sigma = Math.atan2(sinSigma, cosSigma);

			// Coincident points give sinSigma 0; the guard avoids dividing by zero, and the
			// distance comes out as 0.
			final double sinAlpha = (sinSigma == 0) ? 0d : (cosU1 * cosU2 * sinLambdaTemp) / sinSigma;
			final double cosSquareAlpha = 1 - sinAlpha * sinAlpha;
			// cos²α is 0 for a path along the equator, where cos2σm is taken as 0.
			cos2Sm = (cosSquareAlpha == 0) ? 0 : (cosSigma - 2 * sinU1 * sinU2 / cosSquareAlpha);
			uSquare = cosSquareAlpha * uSquareMax;
			a0 = 1 + uSquare / 16384d * (4096d + uSquare * (-768 + uSquare * (320d - 175 * uSquare)));
			b0 = uSquare / 1024d * (256d + uSquare * (-128d + uSquare * (74d - 47 * uSquare)));
			c = f / 16d * cosSquareAlpha * (4 + f * (4 - 3 * cosSquareAlpha));

			// d is the correction Δσ, which is subtracted from the spherical arc σ when computing
			// the distance.
			d = b0 * sinSigma * (cos2Sm + b0 / 4d * (cosSigma * (-1 + 2 * cos2Sm * cos2Sm) - b0 / 6d * cos2Sm * (-3 + 4 * sinSigma * sinSigma)
					* (-3 + 4 * cos2Sm * cos2Sm)));
			lambdaTemp = l + (1 - c) * f * sinAlpha * (sigma + c * sinSigma * (cos2Sm + c * cosSigma * (-1 + 2 * cos2Sm * cos2Sm)));

			// Relative change of λ between passes. When λ is 0, as for two points on one meridian,
			// this is NaN, so the test fails and all 20 passes run.
			ratio = Math.abs((lambdaTemp - w) / lambdaTemp);

			if (ratio < epsilon) {
				break;
			}
		}

		results[0] = (float) (b * a0 * (sigma - d));

		if (results.length > 1) {
			// 57.29577951308232 is 180/π, which turns the radian azimuths from the final pass into
			// degrees.
			results[1] = (float) ((float) Math.atan2(cosU2 * sinLambdaTemp, cosU1 * sinU2 - sinU1 * cosU2 * cosLambdaTemp) * 57.29577951308232);
			if (results.length > 2) {
				results[2] = (float) ((float) Math.atan2(cosU1 * sinLambdaTemp, -sinU1 * cosU2 + cosU1 * sinU2 * cosLambdaTemp) * 57.29577951308232);
			}
		}
	}
}
