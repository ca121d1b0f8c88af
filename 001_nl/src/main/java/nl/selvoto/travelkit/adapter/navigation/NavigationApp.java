/*
 * Base class for the external navigation apps that can be sent to a fixed destination. Each
 * subclass keeps a display name and the coordinates, decides from one package name whether it is
 * installed, and builds the Intent that opens it. getInstalledApps makes one of each of the four
 * known apps for the given coordinates and keeps those that match any installed package.
 */
package nl.selvoto.travelkit.adapter.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NavigationApp {
	private double latitude;
	private double longitude;
	private String name;

	public NavigationApp(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public abstract Intent createIntent();

	public abstract boolean isInstalled(String packageName);

	/**
	 * Checks every installed package against every known app. The result follows the order of the
	 * installed package list, not the order in which the apps are registered.
	 */
	public static List<NavigationApp> getInstalledApps(Context context, double latitude, double longitude) {
		List<NavigationApp> registeredApps = Arrays.asList(
				new NavigationApp[]{
						new GoogleMapsNavigation(latitude, longitude),
						new NavigonApp(latitude, longitude),
						new SygicApp(latitude, longitude),
						new WazeApp(latitude, longitude)
				}
		);

		List<NavigationApp> supportedInstalledApps = new ArrayList<>();
		PackageManager packageManager = context.getPackageManager();

		List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
		for (ApplicationInfo info : list) {
			for (NavigationApp app : registeredApps) {
				if (app.isInstalled(info.packageName)) {
					// A matching test such as Navigon's substring check can succeed for more than
					// one package; this check, which uses equals, stops the same app from being
					// added twice.
					if (!supportedInstalledApps.contains(app)) {
						supportedInstalledApps.add(app);
					}
				}
			}
		}

		return supportedInstalledApps;
	}

	/**
	 * Two apps are equal when the name and both coordinates match; Double.compare makes NaN equal
	 * to NaN but treats 0.0 and -0.0 as different.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof NavigationApp)) return false;

		NavigationApp that = (NavigationApp) o;

		if (Double.compare(that.latitude, latitude) != 0) return false;
		if (Double.compare(that.longitude, longitude) != 0) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;

		return true;
	}

	/**
	 * Uses the same three fields as equals, with each double folded into an int from its bit
	 * pattern.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = name != null ? name.hashCode() : 0;
		temp = Double.doubleToLongBits(latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
