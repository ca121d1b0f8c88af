/*
 * Offers Google Maps as a navigation target, matched by its exact package name, and opens driving
 * navigation to the stored coordinates through a google.navigation URI.
 */
package nl.selvoto.travelkit.adapter.navigation;

import android.content.Intent;
import android.net.Uri;

public class GoogleMapsNavigation extends NavigationApp {

	private static final CharSequence packageName = "com.google.android.apps.maps";

	public GoogleMapsNavigation(double latitude, double longitude) {
		super("Google Maps Navigation", latitude, longitude);
	}

	@Override
	public boolean isInstalled(String packageName) {
		return packageName.equals(GoogleMapsNavigation.packageName);
	}

	@Override
	public Intent createIntent() {
		// The latitude and longitude go into ll as "lat,lon", and mode=c is part of the fixed URI.
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse(String.format("google.navigation:ll=%s,%s&mode=c",
						getLatitude(),
						getLongitude())));
	}
}
