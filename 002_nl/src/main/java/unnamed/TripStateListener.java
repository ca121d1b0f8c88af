/*
 * Callback interface for changes to trips, incentives, awards, mobility profiles, user properties,
 * sensing configuration and device state.
 */
package unnamed;

import java.util.EnumSet;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;

public interface TripStateListener {

    void tripsChanged();

    void incentivesChanged();

    void awardsChanged();

    void mobilityProfilesChanged();

    void userPropertiesChanged();

    void sensingConfigurationChanged();

    void deviceStateChanged( EnumSet<SLDeviceState> state );

}
