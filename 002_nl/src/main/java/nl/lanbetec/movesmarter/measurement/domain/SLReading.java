package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Marks a value that can serve as a measurement's reading.
 */
public interface SLReading {
}
