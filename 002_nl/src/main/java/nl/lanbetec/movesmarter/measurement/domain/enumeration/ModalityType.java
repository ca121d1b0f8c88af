/*
 * Maps each transport mode to a distinct power-of-two int code and back again, through a lookup
 * table filled once when the enum loads.
 */
package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ModalityType} indicates the modality type that
 * was used for a certain trip segment.<br>
 *
 * Values are powers of two (2^n).
 */
public enum ModalityType {

  UNKNOWN(0),

  FOOT(1),
  BIKE(2),
  CAR(4),
  BUS(8),
  TRAM(16),
  METRO(32),
  LIGHTRAIL(64),
  FERRY(128),
  TRAIN(256),
  TAXI(512),
  PLANE(1024),
  BOAT(2048),
  MOTOR(4096),
  MOPED(8192),
  ICE_SKATES(16384),
  INLINE_SKATES(32768),
  ANIMAL(65536),
  WHEELCHAIR(131072),
  ELECTRICBIKE(262144),
  ELECTRICCAR(524288),
  FUELPOWERED(1048576),
  ELECTRICPOWERED(2097152),
  HUMANPOWERED(4194304),
  ANIMALPOWERED(8388608),
  PUBLICTRANSPORT(16777216),
  PRIVATETRANSPORT(33554432),
  OTHER(67108864),
  HORSE(134217728),
  CARRIAGE(268435456),
  /**
   * 2^29 is the largest code here, so every value still fits a signed int.
   */
  ELECTRICSCOOTRER(536870912),

  ;

  private int value;

  private static final Map<Integer, ModalityType> byValue = new HashMap<Integer, ModalityType>();

  static {
    for (ModalityType type : EnumSet.allOf(ModalityType.class)) {
      byValue.put(type.getValue(), type);
    }
  }

  private ModalityType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Only a code that belongs to exactly one constant resolves. A combined mask such as 3 (FOOT
   * plus BIKE), or any other unmapped number, returns null.
   */
  public static ModalityType fromInt(int i) {
    return byValue.get(i);
  }
}
