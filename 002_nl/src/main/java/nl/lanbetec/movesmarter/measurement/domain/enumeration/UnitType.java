/*
 * Pairs each incentive unit with an int code from 0 to 4 and resolves codes back through a map
 * filled in a static block.
 */
package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the incentive unit types
 *
 */
public enum UnitType {

    Point(0) ,
    Badge(1) ,
    Voucher(2) ,
    Money(3) ,
    Medal(4) ;

    private int value;

    private static final Map<Integer, UnitType> byValue = new HashMap<Integer, UnitType>();

    static {
        for (UnitType type : EnumSet.allOf(UnitType.class)) {
            byValue.put(type.getValue(), type);
        }
    }

    UnitType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A code outside 0 to 4, such as -1 or 5, yields null instead of throwing.
     */
    public static UnitType fromInt(int i) {
        return byValue.get(i);
    }
}
