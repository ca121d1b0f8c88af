/*
 * Plain constants with no attached values or code, told apart only by name and ordinal.
 */
package nl.lanbetec.movesmarter.measurement.domain.enumeration;

public enum SLDeviceState {

    NetworkLocationDisabled,

    GPSDisabled,

    WifiDisabled,

    NoConnectivity,

}
