package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded measurement.
 * 
 */
public abstract class Measurement extends DomainObject implements SLMeasurement {
	private long key; // Primary key.
	private Long id;
	private long timestamp;
	private long timezone;
	private Long validity;
	/**
	 * Stays UNKNOWN when the JSON has no "quality".
	 */
	private DataQuality quality = DataQuality.UNKNOWN;
	private AbstractReading reading;

	/**
	 * Creates a Measurement
	 * 
	 * @param key
	 *            Primary key
	 * @param id
	 *            Measurement ID
	 * @param timestamp
	 *            Timestamp
	 * @param timezone
	 *            Timezone in milliseconds
	 * @param reading
	 *            Measured value
	 */
	protected Measurement(long key, Long id, long timestamp, long timezone, AbstractReading reading) {
		super();
		this.key = key;
		this.id = id;
		this.timestamp = timestamp;
		this.timezone = timezone;
		this.reading = reading;
	}

	/**
	 * Timestamp and timezone stay 0; validity and reading stay null.
	 */
	protected Measurement(long key, Long id) {
		this.key = key;
		this.id = id;
	}

	/**
	 * Does not parse the reading; subclasses set it through setReading.
	 */
	protected Measurement(JSONObject json) throws JSONException {
		this.key = 0;
		// id is required; the other values are optional.
		this.id = json.getLong("id");
		// Seconds become milliseconds, e.g. a timezone of 3600 becomes 3,600,000. Missing values
		// give 0, so after JSON parsing validity is 0, not null.
		this.timestamp = 1000L * json.optLong("time", 0L);
		this.validity = 1000L * json.optLong("validity", 0L);
		this.timezone = 1000L * json.optLong("timezone", 0L);
		if (json.has("quality")) {
			this.quality = DataQuality.fromInt(json.getInt("quality"));
		}
	}

	/**
	 * Get identifier.
	 * 
	 * @return
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Get timestamp in milliseconds
	 * 
	 * @return
	 */
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Get the timezone in milliseconds
	 * 
	 * @return
	 */
	@Override
	public long getTimezone() {
		return timezone;
	}

	/**
	 * Get the validity in milliseconds
	 * 
	 * @return
	 */
	@Override
	public Long getValidity() {
		return validity;
	}

	public void setValidity(Long validity) {
		this.validity = validity;
	}

	/**
	 * Get the reading (may be null)
	 * 
	 * @return
	 */
	public AbstractReading getReadingDetail() {
		return reading;
	}

	public void setReading(AbstractReading reading) {
		this.reading = reading;
	}

	/**
	 * Gets the primary key
	 * 
	 * @return
	 */
	public long getKey() {
		return key;
	}

	/**
	 * Sets the data quality
	 * 
	 * @param quality
	 */
	public void setQuality(DataQuality quality) {
		this.quality = quality;

	}

	@Override
	public DataQuality getQuality() {
		return quality;
	}

	@Override
	public SLReading getReading() {
		return getReadingDetail();
	}
	
}
