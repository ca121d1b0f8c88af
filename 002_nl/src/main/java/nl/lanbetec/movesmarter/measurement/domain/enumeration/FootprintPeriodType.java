/*
 * Fixed period lengths in milliseconds, each also registered in a map keyed by its length.
 */
package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FootprintPeriodType {

  /**
   * Every factor is a long literal so the products are computed in long arithmetic: 60 days is
   * 5,184,000,000 ms, above the int maximum.
   */
  TWO_WEEKS(1000L * 60L * 60L * 24L * 14L),
  TWO_MONTHS(1000L * 60L * 60L * 24L * 60L),
  SIX_MONTHS(1000L * 60L * 60L * 24L * 182L),

  ;

  private long millis;

  private static final Map<Long, FootprintPeriodType> byMillis = new HashMap<Long, FootprintPeriodType>();

  static {
    for (FootprintPeriodType type : EnumSet.allOf(FootprintPeriodType.class)) {
      byMillis.put(type.getMillis(), type);
    }
  }

  FootprintPeriodType(long millis){
    this.millis=millis;
  }

  public long getMillis() {
    return millis;
  }
}
