/*
 * Offers Navigon as a navigation target. Any package whose name contains the Navigon navigator
 * name counts as installed, and the app is started with a custom action that carries the
 * coordinates as extras.
 */
package nl.selvoto.travelkit.adapter.navigation;

import android.content.Intent;

public class NavigonApp extends NavigationApp {

	public NavigonApp(double latitude, double longitude) {
		super("Navigon", latitude, longitude);
	}

	@Override
	public boolean isInstalled(String packageName) {
		return packageName.contains("com.navigon.navigator");
	}

	@Override
	public Intent createIntent() {
		Intent intent = new Intent("android.intent.action.navigon.START_PUBLIC");
		// The coordinates are narrowed to float, which keeps about seven significant digits.
		intent.putExtra("latitude", (float) getLatitude());
		intent.putExtra("longitude", (float) getLongitude());
		return intent;
	}
}
