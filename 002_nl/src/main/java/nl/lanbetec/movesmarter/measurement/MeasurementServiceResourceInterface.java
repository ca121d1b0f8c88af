package nl.lanbetec.movesmarter.measurement;

/**
 * This interface defines the methods that need to be implemented to fire a notification in the software
 * that acts as client for the service.
 */
public interface MeasurementServiceResourceInterface {
	CharSequence getServiceTitle(MeasurementService service);
	CharSequence getServiceStartedMessage(MeasurementService service);
	CharSequence getServiceActiveText(MeasurementService service);
	int getNotificationIcon(MeasurementService service);
	String getMainActivityClassName(MeasurementService service);
}
