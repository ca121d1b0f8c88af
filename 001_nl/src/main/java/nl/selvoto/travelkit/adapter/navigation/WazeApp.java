/*
 * Offers Waze as a navigation target, matched by its exact package name, and opens it through a
 * waze URI that carries the coordinates.
 */
package nl.selvoto.travelkit.adapter.navigation;

import android.content.Intent;
import android.net.Uri;

public class WazeApp extends NavigationApp {

	private static final CharSequence packageName = "com.waze";

	public WazeApp(double latitude, double longitude) {
		super("Waze", latitude, longitude);
	}

	@Override
	public boolean isInstalled(String packageName) {
		return packageName.equals(WazeApp.packageName);
	}

	@Override
	public Intent createIntent() {
		// ll holds "lat,lon", and z=10 is a fixed value sent along with it.
		String uri = "waze://?ll=" + getLatitude() + "," + getLongitude() + "&z=10";
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
