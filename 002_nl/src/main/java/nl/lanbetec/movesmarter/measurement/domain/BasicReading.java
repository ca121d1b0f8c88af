/*
 * Thin subclass of Measurement that adds no state or behaviour; its constructor hands all five
 * arguments unchanged to the superclass.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public class BasicReading extends Measurement {

    public BasicReading(long id, Long extraId, long accumulatedConsumption, long paredConsumption, PowerReading reading) {
        super(id, extraId, accumulatedConsumption, paredConsumption, reading);
    }

}
