package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The decision level describes who made the decision to
 * apply a modality or transport mode for a specific
 * segment.
 */
public enum DecisionLevel {

  NONE(0),      // no modality or transport mode was determined
  MANUAL(1),    // the traveller manually set the mode or modality
  AUTOMATIC(2), // the mode or modality was classified automatically

  OVERRIDE(3);  // the traveller manually overrode a mode or modality decision made earlier

  private int id;

  /**
   * Lookup by numeric id. fromInt returns null for an id without a constant, e.g. 4.
   */
  private static final Map<Integer, DecisionLevel> byValue = new HashMap<Integer, DecisionLevel>();

  static {
    for (DecisionLevel decisionLevel : EnumSet.allOf(DecisionLevel.class)) {
      byValue.put(decisionLevel.getValue(), decisionLevel);
    }
  }

  /**
   * Ids must stay unique, or a later constant replaces an earlier one in byValue.
   */
  private DecisionLevel( int id ){
    this.id = id;
  }

  public int getValue(){
    return id;
  }

  public static DecisionLevel fromInt( int i ){
    return byValue.get( i );
  }

}
