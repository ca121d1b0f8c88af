/*
 * Computes the distance between two latitude and longitude points, either with its own spherical
 * formula (the constructor plus getDistanceMeters) or through the platform's
 * Location.distanceBetween.
 */
package me.nortavel.kit.util;

import android.location.Location;

public class GeoDistance {
	final public static String TAG = GeoDistance.class.getSimpleName();

	double distanceKm;

	public GeoDistance(double listenerLat, double listenerLon, double targetLat, double targetLon) {
		// convert to radians
		double lat1 = toRadians(listenerLat); 
		double lat2 = toRadians(targetLat); 

		// The spherical law of cosines gives the central angle. In degrees, it is multiplied by 60
		// nautical miles per degree, then by 1.1515 statute miles per nautical mile, then by
		// 1.609344 km per mile. For example, a 1 degree step along a meridian gives about 111.19
		// km.
		double distance2 = toDegrees(Math.acos(Math.sin(lat1) * Math.sin(lat2) +
				Math.cos(lat1)*Math.cos(lat2)*Math.cos(toRadians(listenerLon - targetLon))))
				* 60 * 1.1515 * 1.609344;

		this.distanceKm = distance2;
	}

	private int cachedDistance = -1;
	public int getDistanceMeters() {
		// Rounds half up to whole meters; for example, 1.2345 km gives 1235.
		return (int) Math.round(distanceKm * 1000);
	}

	private double toRadians(double deg) {
		return (deg * Math.PI / 180.0); 
	}

	private double toDegrees(double rad) {
		return (rad * 180.0 / Math.PI); 
	}

	public static int distanceBetweenMeters (double from_latitude, double from_longitude,
			double to_latitude, double to_longitude) {
		// Two slots are allocated, but only results[0], the distance in meters, is used.
		float[] results = new float[2];
		Location.distanceBetween(from_latitude, from_longitude,
				to_latitude, to_longitude, results);

		return Math.round(results[0]);
	}

}
