package nl.lanbetec.movesmarter.measurement;

/**
 * The host app's part of the service's notification (the service loads it by name): its texts,
 * a framework icon and, as main activity, the plain Activity class.
 */
public class MeasurementServiceResourceManager implements MeasurementServiceResourceInterface {

	public CharSequence getServiceTitle(MeasurementService service) {
		return "Trip measurement";
	}

	public CharSequence getServiceStartedMessage(MeasurementService service) {
		return "Your trips are measured";
	}

	public CharSequence getServiceActiveText(MeasurementService service) {
		return "Measurement started";
	}

	public int getNotificationIcon(MeasurementService service) {
		return android.R.drawable.stat_notify_sync;
	}

	public String getMainActivityClassName(MeasurementService service) {
		return "android.app.Activity";
	}
}
