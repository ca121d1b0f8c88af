/*
 * Names the geofence operation that the service carries out once its location client connects.
 */
package nl.selvoto.travelkit.service;

public enum GeofenceAction {
    ADD,
    REMOVE_LIST,
    REMOVE_ALL
}
