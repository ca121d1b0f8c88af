/*
 * Offers Sygic as a navigation target, matched by its exact package name, and opens it with a
 * coordinate URI that asks for driving directions.
 */
package nl.selvoto.travelkit.adapter.navigation;

import android.content.Intent;
import android.net.Uri;

public class SygicApp extends NavigationApp {

	private static final CharSequence packageName = "com.sygic.aura";

	public SygicApp(double latitude, double longitude) {
		super("Sygic", latitude, longitude);
	}

	@Override
	public boolean isInstalled(String packageName) {
		return packageName.equals(SygicApp.packageName);
	}

	@Override
	public Intent createIntent() {
		// The URI puts the longitude before the latitude, separated by "|", and ends with "drive".
		String uri = "http://com.sygic.aura/coordinate|" + getLongitude() + "|" + getLatitude() + "|drive";
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
