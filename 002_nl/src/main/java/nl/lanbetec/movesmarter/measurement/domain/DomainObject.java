/*
 * Abstract base with no members; it makes subclasses Java-serializable.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.io.Serializable;

public abstract class DomainObject implements Serializable {

}
