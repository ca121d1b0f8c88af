package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Reason or objective for travel.
 *
 */
public enum TravelObjectiveType {

  /**
   * Codes run 0 to 15 without gaps. A new objective needs an unused code, or it overwrites an
   * entry in byValue.
   */
  UNKNOWN(0),                       // Unknown travel motivation

  GOING_TO_WORK(1),                 // Travelling to work
  GOING_TO_SCHOOL(2),               // Travelling to school
  GOING_HOME(3),                    // Travelling back home
  SHOPPING(4),                      // Shopping
  GOING_OUT(5),                     // Going out
  VISITING_PEOPLE(6),               // Traveling to visit others
  BUSINESS_TRIP(7),                 // Traveling for business
  APPOINTMENT(8),                   // Appointment
  PHYSICAL_EXERCISE(9),             // Physical exercise
  LEISURE(10),                      // Leisure
  ENJOYING_THE_VIEW(11),            // Travel with the objective to enjoy the landscape / route.
  KILLING_TIME(12),                 // Travel with no clear objective.
  BRINGING_SOMEONE_SOMEWHERE(13),   // Bringing someone else somewhere
  PERSONAL_TRIP(14),                // Travel related to personal affairs.
  /**
   * Kept distinct from UNKNOWN (0): OTHER is a known objective outside this list.
   */
  OTHER(15),                        // Other travel objective.

  ;

  private int value;

  /**
   * fromInt returns null for any value outside 0 to 15.
   */
  private static final Map<Integer, TravelObjectiveType> byValue = new HashMap<Integer, TravelObjectiveType>();

  static {
    for (TravelObjectiveType type : EnumSet.allOf(TravelObjectiveType.class)) {
      byValue.put(type.getValue(), type);
    }
  }

  TravelObjectiveType(int value){
    this.value=value;
  }

  public int getValue() {
    return value;
  }

  public static TravelObjectiveType fromInt( int i ){
    return byValue.get( i );
  }
}
