package unnamed;

import java.util.EnumSet;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;

/**
 * Callbacks that only signal a change. Only deviceStateChanged carries data, and it receives the
 * complete new state set.
 */
public interface DataChangeListener {

	/**
	 * The data of trips is changed
	 */
	public void tripsChanged();

	/**
	 * The incentives are changed
	 */
	public void incentivesChanged();

	/**
	 * The awards are changed
	 */
	public void awardsChanged();

	/**
	 * The mobility profiles of the user are changed
	 */
	public void mobilityProfilesChanged();

	/**
	 * The user's properties are changed
	 */
	public void userPropertiesChanged();

	/**
	 * The sensing configuration is changed
	 */
	public void sensingConfigurationChanged();

	/**
	 * The state of the device is changed
	 * 
	 * @param newState
	 *            The new state of the device
	 */
	public void deviceStateChanged(EnumSet<SLDeviceState> newState);
}
