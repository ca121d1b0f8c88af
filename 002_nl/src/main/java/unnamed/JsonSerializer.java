/*
 * Turns measurement domain objects into org.json objects through a registry of producers keyed by
 * exact runtime class. toJson looks up the producer for object.getClass(), so an unregistered
 * class, including a subclass of a registered one, raises JSONException. Measurement producers
 * share MeasurementProducer, which serialises the nested reading by calling toJson again, so the
 * reading's class must also be registered. Millisecond times are written as whole seconds.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.BasicReading;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;
import nl.lanbetec.movesmarter.measurement.domain.InfraSegment;
import nl.lanbetec.movesmarter.measurement.domain.LocationMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.Location2;
import nl.lanbetec.movesmarter.measurement.domain.PersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.PowerReading;
import nl.lanbetec.movesmarter.measurement.domain.RawAcceleration;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.SpentAward2;
import nl.lanbetec.movesmarter.measurement.domain.SLLocation;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {

    /**
     * Filled in the static block below and read by toJson.
     */
    static Map<Class<?>, JsonProducer<?>> producers = new HashMap<Class<?>, JsonProducer<?>>();
    static {
        producers.put(RawAcceleration.class, new AccelerometerReadingProducer());
        producers.put(InfraSegment.class, new LocationsProducer());
        producers.put(Location2.class, new LocationProducer());
        producers.put(LocationMeasurement.class, new MovementProducer());
        producers.put(Annotation.class, new MessageProducer());
        producers.put(PersonalPlace.class, new PlaceProducer());
        producers.put(PowerReading.class, new BatteryProducer());
        producers.put(BasicReading.class, new SimpleMeasurementProducer());
        producers.put(SpentAward2.class, new TripProducer());
        producers.put(Trip2.class, new ExtendedMeasurementProducer());
        producers.put(SensingEventRecord.class, new SensingStateProducer());
    }

    public static <T> JSONObject toJson(T object) throws JSONException {
        // The unchecked cast holds because each producer is registered under the class it accepts.
        // A null object throws NullPointerException from getClass().
        JsonProducer<T> producer = (JsonProducer<T>) producers.get(object.getClass());
        if (producer == null) {
            throw new JSONException("No JSONProducer for " + object.getClass().getName());
        }
	    return producer.toJson(object);
    }

    /**
     * Contract each producer implements; the registry stores them as JsonProducer<?>.
     */
    private interface JsonProducer<T> {
        JSONObject toJson(T object) throws JSONException;
    }

    /**
     * Copies the three raw axis values and the accuracy unchanged.
     */
    static class AccelerometerReadingProducer implements JsonProducer<RawAcceleration> {
        @Override
        public JSONObject toJson(RawAcceleration reading) throws JSONException {
            JSONObject object = new JSONObject();
            object.put("rawx", reading.getRawX());
            object.put("rawy", reading.getRawY());
            object.put("rawz", reading.getRawZ());
            object.put("accuracy", reading.getAccuracy());
            return object;
        }
    }

    static class LocationsProducer implements JsonProducer<InfraSegment> {
        @Override
        public JSONObject toJson(InfraSegment locations) throws JSONException {
            // Writes only latitude and longitude for each location, in list order; an empty list
            // gives an empty "locations" array.
            JSONArray array = new JSONArray();
            for (SLLocation location : locations.getLocations()) {
                JSONObject object = new JSONObject();
                object.put("latitude", location.getLatitude());
                object.put("longitude", location.getLongitude());
                array.put(object);
            }

            JSONObject object = new JSONObject();
            object.put("locations", array);

            return object;
        }
    }

    static class LocationProducer implements JsonProducer<Location2> {
        @Override
        public JSONObject toJson(Location2 location) throws JSONException {
            JSONObject object = new JSONObject();
            object.put("latitude", location.getLatitude());
            object.put("longitude", location.getLongitude());
            // Accuracy and altitude are left out of the JSON when null rather than written as
            // null.
            if (location.getAccuracy() != null) {
                object.put("accuracy", location.getAccuracy());
            }
            if (location.getAltitude() != null) {
                object.put("altitude", location.getAltitude());
            }
            return object;
        }
    }

    static class MessageProducer implements JsonProducer<Annotation> {
        @Override
        public JSONObject toJson(Annotation annotation) throws JSONException {
            JSONObject object = new JSONObject();
            object.put("timestamp", annotation.getTimestamp());
            // The text is written under "message" and the category under "description"; each is
            // omitted when null.
            if (annotation.getText() != null) {
                object.put("message", annotation.getText());
            }
            if (annotation.getCategory() != null) {
                object.put("description", annotation.getCategory());
            }
            return object;
        }
    }

    static class PlaceProducer implements JsonProducer<PersonalPlace> {
        @Override
        public JSONObject toJson(PersonalPlace place) throws JSONException {
            JSONObject object = new JSONObject();
            if (place.getId() != null) {
                object.put("id", place.getId());
            }
            object.put("name", place.getName());
            object.put("type", place.getType());
            if (place.getLevel() != null) {
                object.put("level", place.getLevel());
            }
            object.put("latitude", place.getLatitude());
            object.put("longitude", place.getLongitude());
            if (place.getAccuracy() != null) {
                object.put("accuracy", place.getAccuracy());
            }
            if (place.getLastChanged() != null) {
                // lastChanged is in milliseconds and is written as whole seconds, truncating, so
                // 1999 becomes 1.
                object.put("lastChanged", place.getLastChanged() / 1000l);
            }
            return object;
        }
    }

    static class BatteryProducer implements JsonProducer<PowerReading> {
        @Override
        public JSONObject toJson(PowerReading reading) throws JSONException {
            JSONObject object = new JSONObject();
            // Writes the percentage and source as returned, with no scaling.
            object.put("batteryPercentage", reading.getBatteryPercentage());
            object.put("source", reading.getSource());
            return object;
        }
    }

    static class SensingStateProducer implements JsonProducer<SensingEventRecord> {
        @Override
        public JSONObject toJson(SensingEventRecord record) throws JSONException {
            // The record's own fields are nested under "reading", while time, timezone, a fixed
            // validity of 1 and GOOD quality sit at the top level, the same layout
            // MeasurementProducer writes.
            JSONObject reading = new JSONObject();
            reading.put("isSensing", record.isSensing());
            reading.put("isManual", record.isManual());
            reading.put("measurementType", record.getMeasurementType());
            reading.put("stateName", record.getStateName());
            reading.put("stateValue", record.getStateValue());

            JSONObject object = new JSONObject();
            object.put("reading", reading);
            // Time and timezone offset are both divided by 1000, turning milliseconds into
            // seconds.
            object.put("time", record.getTime() / 1000l);
            object.put("timezone", record.getTimezone() / 1000l);
            object.put("validity", 1l);
            object.put("quality", DataQuality.GOOD.getValue());
            return object;
        }
    }

    /**
     * Shared layout for measurements: the reading is serialised through the registry, time and
     * timezone become seconds, and id, validity and quality are added only when present.
     * Subclasses pair it with JsonProducer for their concrete type.
     */
    static class MeasurementProducer {
        public JSONObject toJson(SLMeasurement measurement) throws JSONException {
            // Computed once so "time" and the validity below use the same truncated start second.
            long timestamp = measurement.getTimestamp() / 1000l;
            JSONObject object = new JSONObject();
            object.put("reading", JsonSerializer.toJson(measurement.getReading()));
            object.put("time", timestamp);
            object.put("timezone", measurement.getTimezone() / 1000l);
            if (measurement.getId() != null) {
                object.put("id", measurement.getId());
            }
            if (measurement.getValidity() != null) {
                // Validity is the end second minus the start second, each truncated separately,
                // not validity divided by 1000. For example, timestamp 1999 ms and validity 2 ms
                // give 2001/1000 - 1 = 1, and validity 1000 ms at timestamp 1000 gives 2 - 1 = 1.
                long time = (measurement.getTimestamp() + measurement.getValidity()) / 1000l - timestamp;
                object.put("validity", time);
            }
            if (measurement.getQuality() != null) {
                object.put("quality", measurement.getQuality().getValue());
            }
            return object;
        }
    }

    static class SimpleMeasurementProducer extends MeasurementProducer implements JsonProducer<BasicReading> {
        @Override
        public JSONObject toJson(BasicReading reading) throws JSONException {
            // Bridges JsonProducer to the shared layout; this call compiles only because
            // BasicReading is an SLMeasurement.
            return super.toJson(reading);
        }
    }

    static class TripProducer extends MeasurementProducer implements JsonProducer<SpentAward2> {
        /**
         * Builds a flat object from the reading's own fields and does not use the shared
         * measurement layout. Type, modality, modality level, user role and main objective must be
         * non-null, since getValue is called on each.
         */
        @Override
        public JSONObject toJson(SpentAward2 reading) throws JSONException {
            JSONObject object = new JSONObject();
            object.put("averageSpeed", reading.getSpeed());
            object.put("totalDistance", reading.getDistance());
            object.put("tripType", reading.getType().getValue());
            object.put("tripModality", reading.getModality().getValue());
            object.put("tripModalityLevel", reading.getModalityLevel().getValue());
            JSONArray places = new JSONArray();
            // A null place list is written as an empty "tripPlaces" array; each place is
            // serialised through the registry, so its runtime class needs a producer.
            if (reading.getPlaces() != null) {
                for (SLPersonalPlace place : reading.getPlaces()) {
                    places.put(JsonSerializer.toJson(place));
                }
            }
            object.put("tripPlaces", places);
            object.put("userRole", reading.getUserRole().getValue());
            object.put("tripMainObjective", reading.getMainObjective().getValue());
            object.put("numberOfPassengers", reading.getNumberOfPassengers());
            return object;
        }
    }

    static class ExtendedMeasurementProducer extends MeasurementProducer implements JsonProducer<Trip2> {
        @Override
        public JSONObject toJson(Trip2 reading) throws JSONException {
            // Same bridge as SimpleMeasurementProducer, for Trip2.
            return super.toJson(reading);
        }
    }

    static class MovementProducer extends MeasurementProducer implements JsonProducer<LocationMeasurement> {
        @Override
        public JSONObject toJson(LocationMeasurement measurement) throws JSONException {
            // Starts from the shared measurement layout and adds bearing and speed from the
            // location reading, each only when non-null.
            JSONObject object = super.toJson(measurement);
            // getReading must return a Location2. Any other type throws ClassCastException.
            Location2 location = (Location2) measurement.getReading();
            if (location.getBearing() != null) {
                object.put("bearing", location.getBearing());
            }
            if (location.getSpeed() != null) {
                object.put("speed", location.getSpeed());
            }
            return object;
        }
    }

}
