package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The data quality assessment.
 */
public enum DataQuality {

    UNKNOWN(0) ,                // (default) Unknown data quality
    GOOD(1) ,                   // Good quality data
    APPROXIMATE(2) ,            // Approximated data
    CORRUPT(3),                 // Corrupt data
    MISSING(4),                 // Missing data
    CORRUPT_TIME(5) ,           // Corrupt time
    OVERLAP(6) ,                // Overlapping data
    APPROVED(7),                // Approved data
    BAD(8),                     // Bad data

    ;

    private int value;

    /**
     * Filled in the static block once all constants exist. fromInt returns null for any value
     * without a constant, e.g. 9.
     */
    private static final Map<Integer, DataQuality> byValue = new HashMap<Integer, DataQuality>();

    static {
        for (DataQuality type : EnumSet.allOf(DataQuality.class)) {
            byValue.put(type.getValue(), type);
        }
    }

    /**
     * Values must stay unique. With a duplicate, the later constant would overwrite the earlier
     * one in byValue.
     */
    private DataQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DataQuality fromInt(int i) {
        return byValue.get(i);
    }

}
