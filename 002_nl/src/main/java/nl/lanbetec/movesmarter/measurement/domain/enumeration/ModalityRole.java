package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * ModalityRoles represent the role a person has within a modality.
 */
public enum ModalityRole {

    UNKNOWN(0),                     // An unknown modality role
    DRIVER(1),                      // Accounts for Car and Bike(as a driver)
    PASSENGER(2),                   // Car, bus
    PASSENGER_FRONT_SEAT(3),        // Car
    PASSENGER_BACK_SEAT(4),         // Car


    PASSENGER_FIRST_CLASS(5),       // Train

    PASSENGER_SECOND_CLASS(6),

    /**
     * Kept distinct from UNKNOWN (0): this means the role does not apply, not that it is unknown.
     */
    NOT_APPLICABLE(7), // the role is not relevant

    ;

    private int id;

    /**
     * fromInt returns null for a value without a constant, e.g. 8.
     */
    private static final Map<Integer, ModalityRole> byValue = new HashMap<Integer, ModalityRole>();

    static {
        for (ModalityRole type : EnumSet.allOf(ModalityRole.class)) {
            byValue.put(type.getValue(), type);
        }
    }

    ModalityRole(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static ModalityRole fromInt(int i) {
        return byValue.get(i);
    }

}
