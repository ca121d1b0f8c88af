package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Common base for readings.
 */
public abstract class AbstractReading extends DomainObject implements SLReading {
}
