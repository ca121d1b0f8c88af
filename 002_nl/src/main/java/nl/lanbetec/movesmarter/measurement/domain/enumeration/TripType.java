/*
 * Three trip categories with int codes 0 to 2, resolved back from a code through a static map
 * built when the class loads.
 */
package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TripType {

    UNKNOWN(0) , // UnknownTrip
    STATIC(1) ,  // Trip not enroute
    ENROUTE(2) ; // enroute trip

    private int value;

    private static final Map<Integer, TripType> byValue = new HashMap<Integer, TripType>();

    static {
        for (TripType type : EnumSet.allOf(TripType.class)) {
            byValue.put(type.getValue(), type);
        }
    }

    private TripType(int value){
        this.value=value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code outside 0 to 2, so callers must handle a missing match.
     */
    public static TripType fromInt(int i){
        return byValue.get(i);
    }
}
