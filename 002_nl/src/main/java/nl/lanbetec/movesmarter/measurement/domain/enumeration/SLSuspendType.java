package nl.lanbetec.movesmarter.measurement.domain.enumeration;

/**
 * Why sensing is suspended (SLSensingSuspendedState). No code names a constant yet.
 */
public enum SLSuspendType {
}
