package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLSuspendType;

/**
 * The state of the Sensing.
 * 
 * @see nl.lanbetec.movesmarter.measurement.SensingLibraryListener
 */
public interface SLSensingSuspendedState {

	/**
	 * Checks whether the Sensing is suspended or not. If there is no
	 * {@code timeout} set this means that the suspension is indefinite and has
	 * to be manually resumed. A suspension of the Sensing can occur for other
	 * reasons of which its state can be viewed through the
	 * {@link #getSuspendType()}.
	 * 
	 * @return true if the Sensing is suspended, or false otherwise
	 */
	boolean isSuspended();

	/**
	 * Retrieves the {@link SLSuspendType} which indicates why the Sensing is
	 * currently suspended.
	 * 
	 * @return the type of suspension that the Sensing is currently in
	 */
	SLSuspendType getSuspendType();

	/**
	 * If the suspend was applied with a timer in mind this method can be used
	 * to retrieve the timeout in absolute (UTC) milliseconds in Java time. Make sure
	 * all timezones are converted appropriately.
	 * 
	 * @return the absolute (UTC) time in milliseconds in Java time
	 */
	long getTimeout();
}
